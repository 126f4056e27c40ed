/*
 * Decodes a raw frame into CompassData at construction: bytes 1-2, 3-4, 5-6 and 7-8 become yaw,
 * pitch, roll and accuracy as unscaled integers, and the timestamp comes from its own array.
 */
package meldazo

import app.bytes.hexToShort
import app.bytes.toLong
import telemetry.CompassData

class QuaternionPacket(rawData: ByteArray, timeStamp: ByteArray) {

    /**
     * rawData needs at least 9 bytes, or sliceArray throws during construction.
     */
    val reading = decodeReading(
        rawData.sliceArray(1..2),
        rawData.sliceArray(3..4),
        rawData.sliceArray(5..6),
        rawData.sliceArray(7..8),
        timeStamp
    )

    private fun decodeReading(
        sensorData1: ByteArray,
        sensorData2: ByteArray,
        sensorData3: ByteArray,
        sensorData4: ByteArray,
        timeStamp: ByteArray
    ) = CompassData(
        yaw = sensorData1.hexToShort(),
        pitch = sensorData2.hexToShort(),
        roll = sensorData3.hexToShort(),
        accuracy = sensorData4.hexToShort(),
        timestamp = timeStamp.toLong()
    )
}
