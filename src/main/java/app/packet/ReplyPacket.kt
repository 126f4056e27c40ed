package app.packet

import message.BaseRawMessage

abstract class ReplyPacket(rawData: ByteArray) : BaseRawMessage(rawData) {
    abstract fun readFirst(): ByteArray

    /**
     * Each access calls readFirst() again, and nothing is cached.
     */
    val firstData: ByteArray
        inline get() = readFirst()
}
