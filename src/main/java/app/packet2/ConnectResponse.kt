package app.packet2

import app.packet.ReplyPacket

/**
 * Reply holding a two-byte payload.
 *
 *
 */
class ConnectResponse(rawData: ByteArray) : ReplyPacket(rawData) {

    /**
     * Bytes 1..2 of the raw data
     */
    override var payload: ByteArray? = null

    /**
     * Three bytes are enough because the payload ends at index 2. Shorter data returns false and
     * payload stays null.
     */
    fun parse(): Boolean {
        //Minimum length of the record
        if(rawData.size < 3) { return false }

        payload = rawData.sliceArray(1..2)
        return true
    }

    companion object {
    }
}
