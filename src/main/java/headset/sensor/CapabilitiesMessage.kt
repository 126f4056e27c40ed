/*
 * Parses a capabilities notification. Bytes 1–2, 3–4 and 5–8 are sliced out, and the base class
 * turns them into the CapabilitiesData that getType returns.
 */
package headset.sensor

import capabilities.SensorMessageBase
import telemetry.CapabilitiesData

class CapabilitiesMessage(rawData: ByteArray) : SensorMessageBase(rawData) {
    private var type: CapabilitiesData? = null

    override fun getType(): CapabilitiesData? = type

    val isSuccessful: Boolean get() = parse()
    val capabilities: CapabilitiesData? get() = getType()

    fun parse(): Boolean {
        // Index 8 is the last byte read, so 9 bytes is the minimum, and any extra bytes are
        // ignored.
        if (rawBytes().size < 9) return false

        val maxUpdateRate =
            rawBytes().sliceArray(1..2)
        val freeMemory =
            rawBytes().sliceArray(3..4)
        val maxSessionDuration =
            rawBytes().sliceArray(5..8)

        val capabilities =
            createCapabilities(maxUpdateRate, freeMemory, maxSessionDuration)
        type = capabilities

        return true
    }

    fun setType(type: CapabilitiesData?) {
        this.type = type
    }
}
