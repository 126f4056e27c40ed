package packet

import types.ConfigChangeReason
import app.connectivity.SensorType
import mapdata.MapRecordWithHeader
import telemetry.AxisConfig

class ClientIdPacket(rawData: ByteArray) : MapRecordWithHeader(rawData) {
    private var configMap: HashMap<SensorType, AxisConfig>? = null
    private var info: ConfigChangeReason? = null

    override fun loadHeader(): ConfigChangeReason? = info
    override fun loadMap(): HashMap<SensorType, AxisConfig>? = configMap

    /**
     * Only checks validity; map and info are never set here, so both loaders return null.
     */
    fun parse(): Boolean {
        if (rawData.isEmpty()) return false
        if (!isValid(rawData)) return false
        return true
    }

    // Compares bytes 2 and 3 of the packet with the first two bytes of clientId.
    fun matchesClientId(clientId: ByteArray): Boolean {
        // rawData under four bytes is rejected; clientId under two throws.
        if (rawData.size < 4) return false
        var data = ByteArray(2)
        data[0] = rawData[2]
        data[1] = rawData[3]
        return (data[0] == clientId[0] && data[1] == clientId[1])
    }

    companion object
}
