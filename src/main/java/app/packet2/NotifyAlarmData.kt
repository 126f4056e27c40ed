package app.packet2

import app.payload3.RawRecord
import headset.state.Footer
import headset.state.InteractionMode

/**
 * Backed by RawData.
 *
 * Holds a two-byte payload, a flag byte and an interaction mode read from the raw data.
 *
 */
class NotifyAlarmData(rawData: ByteArray) : RawRecord(rawData) {
    /**
     * Bytes 1..2 of the raw data
     */
    override var payload: ByteArray? = null

    override var header: InteractionMode? = null

    override val footer: Footer? = null

    /**
     * True when byte 3 of the raw data is zero
     */
    var flagged: Boolean = false
        private set

    /**
     * Returns false and leaves every field unset when the data is shorter than 5 bytes. Byte 0 is
     * never read.
     */
    fun parse(): Boolean {
        //Minimum length of the record
        if(rawData.size < 5) { return false }

        payload = rawData.sliceArray(1..2)
        flagged = rawData[3] == 0.toByte()
        // Index 4 is the highest index that the length check guarantees.
        header = modeAt(4)
        return true
    }

    companion object {
    }
}
