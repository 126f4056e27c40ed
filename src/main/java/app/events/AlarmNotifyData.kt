package app.events

import app.headset.protocol.CapabilitiesData
import app.params.ParamsPacket

/**
 * Capabilities, laid out as the capabilities reply: bytes 1-2 the client id, 3-4 the version,
 * 5-6 the MTU, 7-10 the feature bits.
 */
class AlarmNotifyData(rawData: ByteArray) : ParamsPacket(rawData) {
    val clientId: ByteArray? = if (rawData.size >= 11) rawData.sliceArray(1..2) else null
    val capabilities: CapabilitiesData? =
        if (rawData.size >= 11) buildCapabilities(rawData.sliceArray(3..4), rawData.sliceArray(5..6), rawData.sliceArray(7..10)) else null

    override val paramsData: CapabilitiesData?
        get() = capabilities

    override val idBytes: ByteArray?
        get() = clientId

    fun parse(): Boolean = clientId != null
}
