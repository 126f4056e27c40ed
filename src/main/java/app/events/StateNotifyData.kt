package app.events

import app.sensor.RawMessage as BaseRawMessage

/**
 * Bytes 1-2 are the client id it is meant for (data), bytes 3-4 the id it reports (clientId).
 */
class StateNotifyData(rawData: ByteArray) : BaseRawMessage(rawData) {
    val data: ByteArray? = if (rawData.size >= 5) rawData.sliceArray(1..2) else null
    val clientId: ByteArray? = if (rawData.size >= 5) rawData.sliceArray(3..4) else null

    fun parse(): Boolean = data != null
}
