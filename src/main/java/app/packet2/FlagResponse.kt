/*
 * Parses a frame of at least four bytes into a two-byte id at indices 1..2, which readBytes
 * returns, and a flag that is true only when the byte at index 3 is zero.
 */
package app.packet2

import app.raw.BinaryBody

class FlagResponse(rawData: ByteArray) : BinaryBody(rawData) {

    companion object

    @set:JvmName("setIdField") private var id: ByteArray? = null
    private var flag: Boolean = false

    override fun readBytes(): ByteArray? {
        return id
    }

    fun parse(): Boolean {
        if (rawData.size < 4) return false

        setId(rawData.sliceArray(1..2))
        flag = rawData[3] == 0.toByte()
        return true
    }

    fun isFlag(): Boolean {
        return flag
    }

    fun setId(value: ByteArray?) {
        id = value
    }
}
