package packet

import packetbase.RawPacket
import telemetry.CapabilitiesData

class ActivityDataPacket(rawData: ByteArray) : RawPacket(rawData) {
    override var data: CapabilitiesData? = null

    fun parse(): Boolean {
        if (rawData.isEmpty()) return false
        if (!isValid(rawData)) return false
        // Reads bytes 2-3, 4-5 and 6-9; sliceArray throws if rawData is shorter than ten bytes.
        val payload = parseCapabilities(rawData.sliceArray(2..3), rawData.sliceArray(4..5), rawData.sliceArray(6..9))
        data = payload
        return true
    }
}
