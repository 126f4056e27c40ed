/*
 * Parses a packet of at least four bytes into a sensor type from byte 2 and an accuracy state from
 * byte 3; the setters can override either value.
 */
package packet

import app.sensor2.SensorStatusPacket
import types.ConfigState as Accuracy
import app.connectivity.SensorType

class SettingsPacket(rawData: ByteArray) : SensorStatusPacket(rawData) {
    private var header: SensorType? = null
    /**
     * Starts as NONE, so computeAccuracy reports NONE until parse succeeds or setAccuracy is
     * called.
     */
    var state = Accuracy.NONE

    override fun computeSensorType(): SensorType? = header

    override fun computeAccuracy(): Accuracy = state

    fun setSensorType(sensorType: SensorType?) {
        header = sensorType
    }

    fun setAccuracy(accuracy: Accuracy) {
        state = accuracy
    }

    fun parse(): Boolean {
        if (rawData.size < 4) return false
        if (!isValid(rawData)) return false
        header = parseSensorType(rawData[2])
        state = parseAccuracy(rawData[3])
        return true
    }
}
