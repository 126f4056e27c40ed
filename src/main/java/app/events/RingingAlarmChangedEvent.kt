package app.events

import app.alarm.CountedPacket
import app.headset.protocol.RingingAlarmData

/**
 * Ringing alarms changed: bytes 1-2 are the client id, byte 3 the count and the tags follow.
 */
class RingingAlarmChangedEvent(rawData: ByteArray) : CountedPacket(rawData) {
    val clientId: ByteArray? = if (rawData.size >= 4) rawData.sliceArray(1..2) else null
    val ringingAlarmData: RingingAlarmData? =
        if (clientId != null && rawData.size >= 4 + maxOf(rawData[3].toInt(), 0)) {
            buildResult(rawData[3].toInt(), ArrayList(rawData.slice(4 until 4 + maxOf(rawData[3].toInt(), 0))))
        } else null

    override fun getId(): ByteArray? = clientId

    fun parse(): Boolean = clientId != null
}
