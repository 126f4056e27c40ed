/*
 * Converts between a sensor bit flag and a map from sensor type to AxisConfig, using bits ACC 1,
 * GYRO 2, MAG 4 and COMPASS 8. buildConfigs decodes the flag and pairs each sensor with its
 * sampling and transmission bytes. countFlags rebuilds the flag from a map's keys, and
 * reasonFromByte maps a reason code to a ConfigChangeReason.
 */
package app.sensor

import types.ConfigChangeReason
import app.connectivity.SensorType
import telemetry.AxisConfig

object SensorConfigs {
    fun buildConfigs(
        sensorFlag: Byte,
        accSampling: Byte,
        accTransmission: Byte,
        gyroSampling: Byte,
        gyroTransmission: Byte,
        magSampling: Byte,
        magTransmission: Byte,
        compassSampling: Byte,
        compassTransmission: Byte,
    ): HashMap<SensorType, AxisConfig> {
        val sensors = sensorsFromFlags(sensorFlag)

        val accConfig = AxisConfig(accSampling, accTransmission)
        val gyroConfig = AxisConfig(gyroSampling, gyroTransmission)
        val magConfig = AxisConfig(magSampling, magTransmission)
        val compassConfig = AxisConfig(compassSampling, compassTransmission)
        val configs = HashMap<SensorType, AxisConfig>()
        // Only sensors whose bit is set get an entry, so for flag 0x5 the map holds ACC and MAG.
        sensors.forEach { sens ->
            when (sens) {
                SensorType.ACC -> configs.put(sens, accConfig)
                SensorType.GYRO -> configs.put(sens, gyroConfig)
                SensorType.MAG -> configs.put(sens, magConfig)
                SensorType.COMPASS -> configs.put(sens, compassConfig)
                else -> Unit
            }
        }
        return configs
    }

    /**
     * Any code other than 0, 1 or 2 gives null.
     */
    fun reasonFromByte(reasonByte: Byte): ConfigChangeReason? = when (reasonByte.toInt()) {
        0 -> ConfigChangeReason.SOUND_AR_APP
        1 -> ConfigChangeReason.DEVICE_SETTING
        2 -> ConfigChangeReason.CALLING
        else -> null
    }

    /**
     * Each key adds its own bit, so a map built from flag 0x5 sums back to 5; other sensor types
     * add 0.
     */
    fun countFlags(configs: HashMap<SensorType, AxisConfig>): Int =
        configs.keys.map { sensor ->
            when (sensor) {
                SensorType.ACC -> 0x1
                SensorType.GYRO -> 0x2
                SensorType.MAG -> 0x4
                SensorType.COMPASS -> 0x8
                else -> 0
            }
        }.sum()

    fun sensorsFromFlags(sensorFlag: Byte): Set<SensorType> {
        // Decodes the flag bits from the highest one down.
        var flags = sensorFlag.toInt()
        val sensors = ArrayList<SensorType>()
        // A negative byte passes no test and gives an empty set, while a value above 15 passes
        // every test, e.g. 20 yields all four sensors.
        if (8 <= flags) {
            flags -= 8
            sensors += SensorType.COMPASS
        }
        if (4 <= flags) {
            flags -= 4
            sensors += SensorType.MAG
        }
        if (2 <= flags) {
            flags -= 2
            sensors += SensorType.GYRO
        }
        if (1 <= flags) {
            sensors += SensorType.ACC
        }
        // Reversing puts ACC first, and toSet keeps insertion order, so flag 13 gives ACC, MAG,
        // COMPASS.
        return sensors.reversed().toSet()
    }
}
