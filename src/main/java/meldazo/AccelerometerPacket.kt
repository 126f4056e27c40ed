/*
 * Decodes a raw accelerometer frame into AccData at construction: bytes 1-2, 3-4 and 5-6 become x,
 * y and z, byte 0 is not read, and the timestamp comes from its own array.
 */
package meldazo

import app.bytes.hexToShort
import app.bytes.toLong
import telemetry.AccData

class AccelerometerPacket(rawData: ByteArray, timeStamp: ByteArray) {

    /**
     * rawData shorter than 7 bytes makes sliceArray throw here, inside the constructor.
     */
    val reading = decodeReading(
        rawData.sliceArray(1..2),
        rawData.sliceArray(3..4),
        rawData.sliceArray(5..6),
        timeStamp
    )

    companion object {
        // A raw 8192 gives 9.80665, one standard gravity; -4096 gives about -4.903.
        fun toAcceleration(value: Int) = (value / 8192.0) * 9.80665
    }

    private fun decodeReading(
        sensorData1: ByteArray,
        sensorData2: ByteArray,
        sensorData3: ByteArray,
        timeStamp: ByteArray
    ) = AccData(
        x = toAcceleration(sensorData1.hexToShort()),
        y = toAcceleration(sensorData2.hexToShort()),
        z = toAcceleration(sensorData3.hexToShort()),
        timestamp = timeStamp.toLong()
    )
}
