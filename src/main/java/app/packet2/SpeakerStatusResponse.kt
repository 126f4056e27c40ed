package app.packet2

import app.headset.protocol.SpeakerStatusData
import device.status.SpeakerStatusBase

/**
 * Backed by RawData.
 *
 * Holds a two-byte payload and the speaker status read from bytes 3..4.
 *
 * @param rawData: the raw data that contains instructions and data
 *
 */
class SpeakerStatusResponse(rawData: ByteArray) : SpeakerStatusBase(rawData) {
    /**
     * Bytes 1..2 of the raw data
     */
    override var payload: ByteArray? = null

    var trailer: SpeakerStatusData? = null

    /**
     * Needs at least 6 bytes. On shorter data it returns false, and payload and trailer stay null.
     */
    fun parse(): Boolean {
        if(rawData.size < 6) { return false }

        payload = rawData.sliceArray(1..2)
        trailer = createStatusResult(rawData.sliceArray(3..4))
        return true
    }

    companion object {}
}
