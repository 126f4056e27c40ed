package app.events

import app.headset.protocol.RecordEntry
import app.headset.protocol.SetAlarmSettingResponseData
import app.sensor.RawMessage as BaseRawMessage

/**
 * Alarm settings changed, laid out as the set-alarm reply: bytes 1-2 the client id, byte 3 the
 * result, byte 4 the count, then five bytes an alarm.
 */
class AlarmSettingChangedEvent(rawData: ByteArray) : BaseRawMessage(rawData) {
    val clientId: ByteArray? = if (rawData.size >= 5) rawData.sliceArray(1..2) else null
    val alarmSettingResponseData: SetAlarmSettingResponseData? =
        if (clientId != null && rawData.size >= 5 + 5 * maxOf(rawData[4].toInt(), 0)) {
            val records = ArrayList((0 until maxOf(rawData[4].toInt(), 0)).map {
                val p = 5 + 5 * it
                RecordEntry(rawData[p], rawData[p + 1], rawData[p + 2], rawData[p + 3], rawData[p + 4])
            })
            SetAlarmSettingResponseData(rawData[3].toInt(), rawData[4].toInt(), records)
        } else null

    fun parse(): Boolean = clientId != null
}
