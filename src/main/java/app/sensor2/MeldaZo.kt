package app.sensor2

import app.bytes.hexToShort
import app.sensor.RawMessage
import app.connectivity.SensorType
import meldazo.AccelerometerPacket
import meldazo.GyroscopePacket
import meldazo.ScaledPacket
import telemetry.AccData
import telemetry.CompassData
import telemetry.GyroData
import telemetry.MagData
import telemetry.SensorData

/**
 * sensorData and sensorType are recomputed from the raw bytes on each read.
 */
abstract class MeldaZo(
    rawData: ByteArray
) : RawMessage(rawData) {

    /**
     * Creates a SensorData object from the sensor packet data payload or null if the type of the
     * SensorData is unknown.
     */
    val sensorData : SensorData?
        get() = createSensorData()

    /**
     * Parse the sensor data packet and return the corresponding SensorData object or null if the
     * sensor type is not known. Known types of sensors are: Accelerometer, Gyroscope,
     * Magnetometer and Compass.
     */
    protected fun parseSensorData(
        sensorType: SensorType?,
        sensorDataX: ByteArray,
        sensorDataY: ByteArray,
        sensorDataZ: ByteArray
    ): SensorData? {
        // This when is an expression with no else, so it must cover every SensorType constant. A
        // new constant will not compile until it is handled here.
        return when (sensorType) {
            // An unknown type gives no data, and the payload bytes are not read.
            null -> null
            SensorType.ACC -> {
                AccData(
                    AccelerometerPacket.toAcceleration(sensorDataX.hexToShort()),
                    AccelerometerPacket.toAcceleration(sensorDataY.hexToShort()),
                    AccelerometerPacket.toAcceleration(sensorDataZ.hexToShort())
                )
            }
            SensorType.GYRO -> {
                GyroData(
                    GyroscopePacket.toRate(sensorDataX.hexToShort()),
                    GyroscopePacket.toRate(sensorDataY.hexToShort()),
                    GyroscopePacket.toRate(sensorDataZ.hexToShort())
                )
            }
            SensorType.MAG -> {
                MagData(
                    ScaledPacket.toScaledValue(sensorDataX.hexToShort()),
                    ScaledPacket.toScaledValue(sensorDataY.hexToShort()),
                    ScaledPacket.toScaledValue(sensorDataZ.hexToShort())
                )
            }
            // Compass values are passed as raw shorts with no scaling. The fourth argument is
            // always 0.
            SensorType.COMPASS -> {
                CompassData(
                    sensorDataX.hexToShort(),
                    sensorDataY.hexToShort(),
                    sensorDataZ.hexToShort(),
                    0
                )
            }
        }
    }

    /**
     * The sensor type of the packet or null if the type is not known.
     */
    val sensorType : SensorType?
        get() = computeSensorType()

    /**
     * Parse the sensor type of the packet from the given byte value.
     * @return the sensor type which is that type of sensor values that the packet has.
     *  - Acceleration
     *  - Rotation Rate
     *  - Magnetometer Value
     *  - Compass Value
     */
    protected fun parseSensorType(
        sensorTypeValue: Byte
    ): SensorType? {
        // toInt() sign-extends, so a byte with the high bit set becomes negative and maps to null.
        val sensorType = sensorTypeValue.toInt()
        // Each type is a single bit. A byte with several bits set, such as 0x03, matches no branch
        // and gives null, not a combination of types.
        return when(sensorType) {
            0x01 -> SensorType.ACC
            0x02 -> SensorType.GYRO
            0x04 -> SensorType.MAG
            0x08 -> SensorType.COMPASS
            else -> null
        }
    }

    /**
     * Creates a SensorData object from the [MeldaZo] data payload or null if the type of the
     * SensorData is unknown.
     */
    abstract fun createSensorData(): SensorData?

    /**
     * Computes the [SensorType] of the packet or null if the type of the packet is unknown.
     */
    abstract fun computeSensorType(): SensorType?

}
