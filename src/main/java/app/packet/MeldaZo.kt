/*
 * Declares a raw message with two optional byte sections, each property calling its abstract
 * reader on every access.
 */
package app.packet

import app.sensor.RawMessage as BaseRawMessage

abstract class MeldaZo(rawData: ByteArray) : BaseRawMessage(rawData) {
    abstract fun readFirst(): ByteArray?

    abstract fun readSecond(): ByteArray?

    val firstData: ByteArray?
        inline get() = readFirst()

    val secondData: ByteArray?
        inline get() = readSecond()
}
