/*
 * Parses a short acknowledgement frame. parse requires at least four bytes, stores the id from
 * indices 1..2 and records the byte at index 3 as the result, which the inherited encodeBytes and
 * isSuccess overrides then expose.
 */
package app.packet2

import app.protocol.RawPayload

class AckResponse(rawData: ByteArray) : RawPayload(rawData) {

    companion object

    @set:JvmName("setIdField") private var id: ByteArray? = null
    private var success: Boolean = false

    override fun encodeBytes(): ByteArray? {
        return id
    }

    fun parse(): Boolean {
        if (rawData.size < 4) return false

        setId(rawData.sliceArray(1..2))
        // Only a zero byte counts as success; any other value leaves success false.
        success = rawData[3] == 0.toByte()

        return true
    }

    override fun isSuccess(): Boolean {
        return success
    }

    fun setId(value: ByteArray?) {
        id = value
    }
}
