package app.sensor

import app.bytes.toHexString
import ble.packet.MessageChecker

abstract class RawMessage(val rawData: ByteArray) {
    /**
     * Accepted only when MessageChecker passes and byte 1 is zero.
     */
    protected fun isValid(rawData: ByteArray): Boolean =
        MessageChecker.check(rawData) && rawData[1].toInt() == 0

    val hexString: String
        get() = rawData.toHexString()

    fun rawBytes(): ByteArray = rawData

    private var parsed = false

    /** Whether these bytes parsed; RawMessageFactory sets it as it decodes the autoplay link's messages. */
    open fun isSuccess(): Boolean = parsed

    fun setParsed(value: Boolean) {
        parsed = value
    }
}
