/*
 * Holds an x, y, z reading of doubles as SensorData; the timestamp defaults to null.
 */
package telemetry

data class MagData(val x: Double, val y: Double, val z: Double, val timestamp: Long? = null) : SensorData()
