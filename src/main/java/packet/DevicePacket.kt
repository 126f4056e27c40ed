/*
 * Parses a sensor packet: byte 2 gives the sensor type, and bytes 3–8 hold three two-byte X, Y and
 * Z fields decoded with that type. The setters let callers replace either value instead of
 * parsing.
 */
package packet

import app.sensor2.MeldaZo
import app.connectivity.SensorType
import telemetry.SensorData

class DevicePacket(rawData: ByteArray) : MeldaZo(rawData) {
    private var header: SensorType? = null
    private var body: SensorData? = null

    override fun computeSensorType(): SensorType? = header

    override fun createSensorData(): SensorData? = body

    fun setSensorType(sensorType: SensorType?) {
        header = sensorType
    }

    fun setSensorData(sensorData: SensorData?) {
        body = sensorData
    }

    fun parse(): Boolean {
        // Nine bytes cover indices 0 through 8; shorter or invalid input leaves both fields
        // unchanged.
        if (rawData.size < 9) return false
        if (!isValid(rawData)) return false
        header = parseSensorType(rawData[2])
        body = parseSensorData(
            sensorType = computeSensorType(),
            sensorDataX = rawData.sliceArray(3..4),
            sensorDataY = rawData.sliceArray(5..6),
            sensorDataZ = rawData.sliceArray(7..8)
        )
        return true
    }
}
