package app.events

import app.sensor.RawMessage as BaseRawMessage

/**
 * Event that hands over a client id: bytes 1-2 are the id it is meant for, bytes 3-4 the id given.
 */
class ClientIdEvent(rawData: ByteArray) : BaseRawMessage(rawData) {
    val payload: ByteArray? = if (rawData.size >= 5) rawData.sliceArray(1..2) else null
    val clientIdBytes: ByteArray? = if (rawData.size >= 5) rawData.sliceArray(3..4) else null

    fun parse(): Boolean = payload != null
}
