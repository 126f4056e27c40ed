/*
 * Copies the two bytes at indices 1..2 of a frame of at least three bytes into data, which getData
 * returns; bytes beyond index 2 are ignored.
 */
package app.packet2

import app.body.RawBody

class RawResponse(rawData: ByteArray) : RawBody(rawData) {

    companion object

    @get:JvmName("getDataField") @set:JvmName("setDataField") private var data: ByteArray? = null

    override fun getData(): ByteArray? {
        return data
    }

    fun parse(): Boolean {
        if (rawData.size < 3) return false

        val segment = rawData.sliceArray(1..2)
        setData(segment)
        return true
    }

    fun setData(value: ByteArray?) {
        data = value
    }
}
