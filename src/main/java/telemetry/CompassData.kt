/*
 * Holds integer yaw, pitch, roll and accuracy values as SensorData, with an optional timestamp.
 */
package telemetry

data class CompassData(val yaw: Int, val pitch: Int, val roll: Int, val accuracy: Int, val timestamp: Long? = null) : SensorData()
