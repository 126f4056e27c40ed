package app.packet2

import rawdata.RawDataRecord

/**
 * Record holding a two-byte payload and two flag bytes.
 *
 *
 * @property payload bytes 1..2 of the raw data
 * @property flag set when byte 4 of the raw data is 1
 * @property lowFlag set when byte 3 of the raw data is zero
 */
class VolumeResponse(rawData: ByteArray) : RawDataRecord(rawData) {
    /**
     * The payload section
     */
    override var payload: ByteArray? = null

    /**
     * True when byte 4 of the raw data is 1
     */

    override var flag = false
    private var lowFlag = false

    /**
     * Returns false and keeps all fields at their defaults when fewer than 5 bytes are present.
     * Byte 0 is not read.
     */
    fun parse(): Boolean {
        if(rawData.size < 5) { return false }

        payload = rawData.sliceArray(1..2)
        lowFlag = rawData[3] == 0.toByte()
        // Any value other than 1, including 0, leaves flag false.
        flag = rawData[4] == 1.toByte()
        return true
    }

    companion object {}
}
