package packet

import app.sensor.SensorConfigs
import app.connectivity.SensorType
import mapdata.MapRecordBase
import telemetry.AxisConfig

class DictionaryPacket(rawData: ByteArray) : MapRecordBase(rawData) {
    override var map: HashMap<SensorType, AxisConfig>? = null

    fun parse(): Boolean {
        if (rawData.size < 11) return false
        if (!isValid(rawData)) return false
        // Passes bytes 2 through 10 in order, so rawData needs at least eleven bytes; a shorter
        // array is rejected above.
        map = SensorConfigs.buildConfigs(
            rawData[2],
            rawData[3],
            rawData[4],
            rawData[5],
            rawData[6],
            rawData[7],
            rawData[8],
            rawData[9],
            rawData[10]
        )
        return true
    }
}
