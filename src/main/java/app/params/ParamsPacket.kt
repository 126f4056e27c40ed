package app.params

import app.bytes.toInt
import app.headset.protocol.Capabilities
import app.headset.protocol.CapabilitiesData
import headset.state.SupportStatus
import app.sensor.RawMessage as BaseRawMessage

/**
 * A reply that carries the headset's capabilities under the client id.
 */
abstract class ParamsPacket(rawData: ByteArray) : BaseRawMessage(rawData) {
    abstract val paramsData: CapabilitiesData?

    abstract val idBytes: ByteArray?

    /**
     * The version is two bytes, major then minor; the MTU is big-endian; each feature of
     * Capabilities is one bit of the 4-byte big-endian field, in field order from bit 0.
     */
    protected fun buildCapabilities(version: ByteArray, mtu: ByteArray, features: ByteArray): CapabilitiesData {
        val bits = features.toInt()
        val s = List(22) { if (bits and (1 shl it) != 0) SupportStatus.SUPPORTED else SupportStatus.NOT_SUPPORTED }
        return CapabilitiesData(
            "${version[0].toUByte()}.${version[1].toUByte()}",
            mtu.toInt(),
            Capabilities(
                s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10],
                s[11], s[12], s[13], s[14], s[15], s[16], s[17], s[18], s[19], s[20], s[21]
            )
        )
    }
}
