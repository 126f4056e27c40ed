/*
 * Base for raw messages that carry a gesture, where subclasses decode the gesture and payload, and
 * gesture and data rerun those readers on every access.
 */
package app.payload3

import headset.state.InteractionType
import app.sensor.RawMessage as BaseRawMessage

abstract class GestureRecord(rawData: ByteArray) : BaseRawMessage(rawData) {
    /**
     * Bytes 0 to 2 map to fixed types, and any other value, negatives included, gives
     * NEGATIVE_BY_HEAD_GESTURE.
     */
    protected fun toGesture(gestureByte: Byte): InteractionType =
        when (gestureByte.toInt()) {
            0 -> InteractionType.POSITIVE_BY_TOUCH
            1 -> InteractionType.NEGATIVE_BY_TOUCH
            2 -> InteractionType.POSITIVE_BY_HEAD_GESTURE
            else -> InteractionType.NEGATIVE_BY_HEAD_GESTURE
        }

    abstract fun readGesture(): InteractionType
    val gesture: InteractionType get() = readGesture()

    abstract fun readData(): ByteArray
    val data: ByteArray get() = readData()
}
