/*
 * Decodes a raw magnetometer frame into MagData at construction, with x, y and z from bytes 1-2,
 * 3-4 and 5-6 and the timestamp from its own array.
 */
package meldazo

import app.bytes.hexToShort
import app.bytes.toLong
import telemetry.MagData

/**
 * 磁気センサー
 */
class ScaledPacket(rawData: ByteArray, timeStamp: ByteArray) {

    /**
     * rawData shorter than 7 bytes makes sliceArray throw here.
     */
    val reading = decodeReading(
        rawData.sliceArray(1..2),
        rawData.sliceArray(3..4),
        rawData.sliceArray(5..6),
        timeStamp
    )

    companion object {
        // Multiplies by 0.15, so a raw 100 becomes 15.0 and -200 becomes -30.0.
        fun toScaledValue(value: Int) = value * 0.15
    }

    private fun decodeReading(
        sensorData1: ByteArray,
        sensorData2: ByteArray,
        sensorData3: ByteArray,
        timeStamp: ByteArray
    ) = MagData(
        x = toScaledValue(sensorData1.hexToShort()),
        y = toScaledValue(sensorData2.hexToShort()),
        z = toScaledValue(sensorData3.hexToShort()),
        timestamp = timeStamp.toLong()
    )
}
