package app.events

import headset.state.OnOffState
import app.sensor.RawMessage as BaseRawMessage

/**
 * Speaker switched: bytes 1-2 are the client id, byte 3 is 0 for off and 1 for on.
 */
class SpeakerSetData(rawData: ByteArray) : BaseRawMessage(rawData) {
    val clientId: ByteArray? = if (rawData.size >= 4) rawData.sliceArray(1..2) else null
    val data: OnOffState? = if (rawData.size >= 4) OnOffState.entries.getOrNull(rawData[3].toInt()) else null

    fun parse(): Boolean = clientId != null
}
