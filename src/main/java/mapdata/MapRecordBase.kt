package mapdata

import app.sensor.RawMessage
import java.util.HashMap
import sensorconfig.SensorType
import telemetry.AxisConfig

/**
 * The map comes from loadMap again on every read of map.
 */
abstract class MapRecordBase(
    rawData: ByteArray,
) : RawMessage(
    rawData = rawData,
) {
    abstract fun loadMap(): HashMap<SensorType, AxisConfig>
    /**
     * Each read calls loadMap again.
     */
    val map: HashMap<SensorType, AxisConfig> get() = loadMap()
}
