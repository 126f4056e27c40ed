package app.events

import headset.state.InteractionType
import app.sensor.RawMessage as BaseRawMessage

/**
 * Interaction (touch or head gesture): bytes 1-2 are the client id, byte 3 the interaction type.
 * A byte that names no type gives null.
 */
class AlarmUpdateData(rawData: ByteArray) : BaseRawMessage(rawData) {
    val clientId: ByteArray? = if (rawData.size >= 4) rawData.sliceArray(1..2) else null
    val type: InteractionType? = if (rawData.size >= 4) InteractionType.entries.getOrNull(rawData[3].toInt()) else null

    fun parse(): Boolean = clientId != null
}
