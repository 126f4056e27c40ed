/*
 * Parses a single-sensor notification of at least 8 bytes. Byte 1 gives the sensor type, and bytes
 * 2–3, 4–5 and 6–7 are the x, y and z values that parseSensorData turns into the SensorData that
 * createSensorData returns.
 */
package headset.sensor

import app.sensor2.MeldaZo
import app.connectivity.SensorType
import telemetry.SensorData

/**
 * 各センサーの生データ.
 */
class SensorDataMessage(rawData: ByteArray) : MeldaZo(rawData) {

    private var type: SensorType? = null

    private var stage: SensorData? = null

    override fun createSensorData(): SensorData? = stage

    override fun computeSensorType(): SensorType? = type

    val isSuccessful: Boolean get() = parse()

    fun parse(): Boolean {
        // 全データがない場合
        if (rawBytes().size < 8) return false

        val sensorType = parseSensorType(rawBytes()[1])
        setSensorType(sensorType)

        val x = rawBytes().sliceArray(2..3)
        val y = rawBytes().sliceArray(4..5)
        val z = rawBytes().sliceArray(6..7)

        // The type is stored first because this call reads it back through computeSensorType.
        val tmp = parseSensorData(computeSensorType(), x, y, z)

        setStage(tmp)

        return true
    }

    fun setStage(stage: SensorData?) {
        this.stage = stage
    }

    fun setSensorType(sensorType: SensorType?) {
        this.type = sensorType
    }
}
