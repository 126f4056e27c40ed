/*
 * Base for raw messages that may decode a sensor-to-axis map. Subclasses override loadMap;
 * otherwise map is null.
 */
package mapdata

import app.sensor.RawMessage
import java.util.HashMap
import app.connectivity.SensorType
import telemetry.AxisConfig

abstract class MapRecordBase(
    rawData: ByteArray,
) : RawMessage(
    rawData = rawData,
) {
    open fun loadMap(): HashMap<SensorType, AxisConfig>? = null
    open val map: HashMap<SensorType, AxisConfig>? get() = loadMap()
}
