package app.events

import headset.state.Footer
import headset.state.InteractionMode
import app.sensor.RawMessage as BaseRawMessage

/**
 * Interaction mode change: bytes 1-2 are the client id, byte 3 the mode and byte 4 what caused it.
 * A byte that names no mode or cause gives null.
 */
class AlarmEventData(rawData: ByteArray) : BaseRawMessage(rawData) {
    val clientId: ByteArray? = if (rawData.size >= 5) rawData.sliceArray(1..2) else null
    val mode: InteractionMode? = if (rawData.size >= 5) InteractionMode.entries.getOrNull(rawData[3].toInt()) else null
    val footer: Footer? = if (rawData.size >= 5) Footer.entries.getOrNull(rawData[4].toInt()) else null

    fun parse(): Boolean = clientId != null
}
