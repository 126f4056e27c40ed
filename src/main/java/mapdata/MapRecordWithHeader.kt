/*
 * Base for raw messages whose subclasses must decode a change-reason header and a sensor-to-axis
 * map. Both properties call their loader on every read, so nothing is cached.
 */
package mapdata

import app.sensor.RawMessage
import java.util.HashMap
import types.ConfigChangeReason
import app.connectivity.SensorType
import telemetry.AxisConfig

abstract class MapRecordWithHeader(
    rawData: ByteArray,
) : RawMessage(
    rawData = rawData,
) {
    abstract fun loadHeader(): ConfigChangeReason?
    val header: ConfigChangeReason? get() = loadHeader()

    abstract fun loadMap(): HashMap<SensorType, AxisConfig>?
    val map: HashMap<SensorType, AxisConfig>? get() = loadMap()
}
