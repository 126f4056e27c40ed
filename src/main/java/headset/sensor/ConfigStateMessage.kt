/*
 * Parses a sensor-state notification by reading the sensor type from byte 1 for computeSensorType.
 * computeAccuracy returns the public state field, which parse leaves as it is, NONE at first.
 */
package headset.sensor

import app.sensor2.SensorStatusPacket
import types.ConfigState as SensorState
import app.connectivity.SensorType

/**
 * センサーの配信.
 */
class ConfigStateMessage(rawData: ByteArray) : SensorStatusPacket(rawData) {
    /** センサーの種類. */
    private var type: SensorType? = null

    /** センサーの状態. */
    var state: SensorState = SensorState.NONE

    override fun computeAccuracy(): SensorState = state

    override fun computeSensorType(): SensorType? = type

    val isSuccessful: Boolean get() = parse()

    /**
     * センサー配信.
     */
    fun parse(): Boolean {
        // 全データがない場合
        if (rawBytes().size < 2) return false

        // Only byte 1 is read, so two bytes are enough.
        val sensorType = parseSensorType(rawBytes()[1])
        setSensorType(sensorType)

        return true
    }

    fun setSensorType(sensorType: SensorType?) {
        this.type = sensorType
    }
}
