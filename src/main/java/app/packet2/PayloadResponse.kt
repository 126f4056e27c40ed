/*
 * Parses a frame of four header bytes followed by count pairs of bytes, where count is byte 3.
 * readFirst returns the bytes after the header and readSecond returns the id from indices 1..2.
 */
package app.packet2

import app.packet.MeldaZo

class PayloadResponse(rawData: ByteArray) : MeldaZo(rawData) {

    companion object

    @set:JvmName("setIdField") private var id: ByteArray? = null
    private var payload: ByteArray? = null

    override fun readFirst(): ByteArray? {
        return payload
    }

    override fun readSecond(): ByteArray? {
        return id
    }

    fun parse(): Boolean {
        if (rawData.size < 4) return false

        setId(rawData.sliceArray(1..2))

        // Byte 3 holds the number of 2-byte values that follow the 4-byte header.
        val dataLen = rawData[3].toInt() * 2 + 4
        // A frame whose size is not exactly count * 2 + 4 is rejected; count 2 requires 8 bytes,
        // with indices 4 to 7 as the payload.
        if (dataLen != rawData.size) return false

        setPayload(rawData.sliceArray(4..dataLen - 1))
        return true
    }

    fun setPayload(value: ByteArray?) {
        payload = value
    }

    fun setId(value: ByteArray?) {
        id = value
    }
}
