package app.events

import app.headset.protocol.SpeakerStatusData
import device.status.SpeakerStatusBase

/**
 * Speaker status change: bytes 1-2 are the client id, bytes 3-4 the status bits.
 */
class SpeakerStatusChangedEvent(rawData: ByteArray) : SpeakerStatusBase(rawData) {
    val clientId: ByteArray? = if (rawData.size >= 5) rawData.sliceArray(1..2) else null
    val speakerStatusData: SpeakerStatusData? = if (rawData.size >= 5) createStatusResult(rawData.sliceArray(3..4)) else null

    override var payload: ByteArray? = clientId

    fun parse(): Boolean = clientId != null
}
