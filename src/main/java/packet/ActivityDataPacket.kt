package packet

import packetbase.RawPacket
import telemetry.CapabilitiesData

class ActivityDataPacket(rawData: ByteArray) : RawPacket(rawData) {
    override var data: CapabilitiesData? = null

    fun parse(): Boolean {
        if (rawData.size < 10) return false
        if (!isValid(rawData)) return false
        // Reads bytes 2-3, 4-5 and 6-9; a packet shorter than ten bytes is rejected above.
        val payload = parseCapabilities(rawData.sliceArray(2..3), rawData.sliceArray(4..5), rawData.sliceArray(6..9))
        data = payload
        return true
    }
}
