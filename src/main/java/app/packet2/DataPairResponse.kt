/*
 * Reads the two id bytes at indices 1..2 of a frame of at least three bytes into firstPart, which
 * readFirst returns. parse never sets secondPart, so readSecond returns null.
 */
package app.packet2

import app.packet.ControlPacket

class DataPairResponse(rawData: ByteArray) : ControlPacket(rawData) {

    companion object

    @set:JvmName("setFirstPartField") private var firstPart: ByteArray? = null
    private var secondPart: ByteArray? = null

    override fun readFirst(): ByteArray? = firstPart

    override fun readSecond(): ByteArray? = secondPart

    fun parse(): Boolean {
        if (rawData.size < 3) return false
        val segment = rawData.sliceArray(1..2)
        setFirstPart(segment)
        return true
    }

    fun setFirstPart(value: ByteArray?) {
        firstPart = value
    }
}
