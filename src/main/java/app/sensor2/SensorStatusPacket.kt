package app.sensor2

import app.sensor.RawMessage
import types.ConfigState as Accuracy
import app.connectivity.SensorType

/**
 * Represents a parsed sensor status packet.
 *
 * @property sensorType the type of sensor that this packet describes. Null if sensor type is unknown.
 * @property accuracy the accuracy of the data sent for the sensor that this packet describes.
 */
abstract class SensorStatusPacket(
    rawData: ByteArray
) : RawMessage(rawData) {

    /**
     * The sensor type of the packet or null if the type is not known.
     */
    val sensorType : SensorType?
        get() = computeSensorType()

    /**
     * The accuracy of the packet data.
     */
    val accuracy: Accuracy
        get() = computeAccuracy()

    /**
     * Parses the accuracy of the packet data. Every value maps to [Accuracy.NONE].
     */
    protected fun parseAccuracy(
        accuracyValue: Byte
    ): Accuracy {
        // Sign extension applies here too, but every branch returns the same value.
        val value = accuracyValue.toInt()
        return when(value) {
            0x00 -> Accuracy.NONE
            0x01 -> Accuracy.NONE
            0x02 -> Accuracy.NONE
            0x03 -> Accuracy.NONE
            0x04 -> Accuracy.NONE
            else -> Accuracy.NONE
        }
    }

    /**
     * Parse the sensor type of the packet from the given byte value.
     * @return the sensor type which is that type of sensor values that the packet has.
     *  - Accelerometer
     *  - Gyroscope
     *  - Magnetometer
     *  - Compass
     */
    protected fun parseSensorType(
        sensorTypeValue: Byte
    ): SensorType? {
        // This must map the same values as MeldaZo.parseSensorType, or data and status
        // packets will disagree on the sensor type.
        val sensorType = sensorTypeValue.toInt()
        return when(sensorType) {
            0x01 -> SensorType.ACC
            0x02 -> SensorType.GYRO
            0x04 -> SensorType.MAG
            0x08 -> SensorType.COMPASS
            else -> null
        }
    }

    /**
     * Computes the [SensorType] of the packet or null if the type of the packet is unknown.
     */
    abstract fun computeSensorType(): SensorType?

    /**
     * Computes the [Accuracy] of the packet data.
     */
    abstract fun computeAccuracy(): Accuracy
}
