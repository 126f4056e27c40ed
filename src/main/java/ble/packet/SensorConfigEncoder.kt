/*
 * Builds a fixed 12-byte sensor configuration message. It holds a 0x10 header, the first two
 * clientId bytes and a flag count from SensorConfigs. Then come value and flag byte pairs for the
 * accelerometer, gyroscope, magnetometer and compass, in that order. A sensor that is missing from
 * the map yields two zero bytes.
 */
package ble.packet

import app.sensor.SensorConfigs
import app.connectivity.SensorType
import telemetry.AxisConfig

object SensorConfigEncoder {
    fun encodeSensorConfig(clientId: ByteArray, configs: HashMap<SensorType, AxisConfig>): ByteArray
    {
        val cfgBytes = ByteArray(12)
        val usedFlags = SensorConfigs.countFlags(configs)
        val accelCfg = configs[SensorType.ACC]
        val gyroCfg =  configs[SensorType.GYRO]
        val magCfg =   configs[SensorType.MAG]
        val compCfg =  configs[SensorType.COMPASS]
        var byteOffset = 0
        cfgBytes[byteOffset++] = 0x10
        // clientId must hold at least two bytes, or indexing throws
        // ArrayIndexOutOfBoundsException.
        cfgBytes[byteOffset++] = clientId[0]
        cfgBytes[byteOffset++] = clientId[1]
        cfgBytes[byteOffset++] = usedFlags.toByte()
        // For an integer value, toByte keeps only the low 8 bits, so 300 is sent as 44.
        cfgBytes[byteOffset++] = accelCfg?.value()?.toByte() ?: 0
        cfgBytes[byteOffset++] = accelCfg?.flag()?.toByte() ?: 0
        cfgBytes[byteOffset++] = gyroCfg?.value()?.toByte() ?: 0
        cfgBytes[byteOffset++] = gyroCfg?.flag()?.toByte() ?: 0
        cfgBytes[byteOffset++] = magCfg?.value()?.toByte() ?: 0
        cfgBytes[byteOffset++] = magCfg?.flag()?.toByte() ?: 0
        cfgBytes[byteOffset++] = compCfg?.value()?.toByte() ?: 0
        cfgBytes[byteOffset++] = compCfg?.flag()?.toByte() ?: 0
        return cfgBytes
    }
}
