/*
 * Decodes a raw gyroscope frame into GyroData at construction, taking x, y and z from bytes 1-2,
 * 3-4 and 5-6 and the timestamp from its own array.
 */
package meldazo

import app.bytes.hexToShort
import app.bytes.toLong
import telemetry.GyroData

class GyroscopePacket(rawData: ByteArray, timestamp: ByteArray) {

    val reading = decodeReading(
        rawData.sliceArray(1..2),
        rawData.sliceArray(3..4),
        rawData.sliceArray(5..6),
        timestamp
    )

    companion object {
        // Divides by 32.768, so a raw 16384 gives 500.0 and -3277 gives about -100.0.
        fun toRate(value: Int) = value / 32.768
    }

    private fun decodeReading(
        sensorData1: ByteArray,
        sensorData2: ByteArray,
        sensorData3: ByteArray,
        timestamp: ByteArray
    ) = GyroData(
        x = toRate(sensorData1.hexToShort()),
        y = toRate(sensorData2.hexToShort()),
        z = toRate(sensorData3.hexToShort()),
        timestamp = timestamp.toLong()
    )
}
