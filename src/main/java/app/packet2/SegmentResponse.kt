/*
 * Reads the two bytes at indices 1..2 of a frame of at least three bytes into firstPart, which
 * readSecondaryBytes returns. readPrimaryBytes returns secondPart, which parse never sets, so it
 * stays null.
 */
package app.packet2

import app.raw.BinaryPayload

class SegmentResponse(rawData: ByteArray) : BinaryPayload(rawData) {

    companion object

    @set:JvmName("setFirstPartField") private var firstPart: ByteArray? = null
    private var secondPart: ByteArray? = null

    override fun readPrimaryBytes(): ByteArray? = secondPart

    override fun readSecondaryBytes(): ByteArray? = firstPart

    fun parse(): Boolean {
        if (rawData.size < 3) return false
        val segment = rawData.sliceArray(1..2)
        setFirstPart(segment)
        return true
    }

    fun setFirstPart(value: ByteArray?) {
        this.firstPart = value
    }
}
