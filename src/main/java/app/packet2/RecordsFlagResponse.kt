/*
 * Decodes an alarm-settings write reply. A zero status byte at index 3 sets the flag, byte 4 gives
 * how many five-byte records follow from index 5, and each record is read into a RecordEntry.
 * After a full read, the raw status, the count and the list are written into the summary for
 * getSummary. A frame shorter than the count implies makes parse return false.
 */
package app.packet2

import app.alarm.ResultPacket
import app.headset.protocol.RecordEntry
import app.headset.protocol.SetAlarmSettingResponseData

class RecordsFlagResponse(rawData: ByteArray) : ResultPacket(rawData) {

    companion object

    @set:JvmName("setIdField") private var id: ByteArray? = null
    private var flag: Boolean = false
    private val records: ArrayList<RecordEntry> = ArrayList()
    private val summary: SetAlarmSettingResponseData =
        SetAlarmSettingResponseData(0, 0, null)

    override val idBytes: ByteArray?
        get() = id

    fun parse(): Boolean {
        if (rawData.size < 5) return false

        try {
            setId(rawData.sliceArray(1..2))
            val flagByte = rawData[3]
            setFlag(flagByte == 0.toByte())

            // Each record is 5 bytes, starting at index 5.
            val count = rawData[4]
            // A zero or negative count reads no records; with count 1 the bytes at indices 5 to 9
            // are read, so the frame needs ten bytes.
            if (1 <= count) {
                var pos = 5
                var iteration = 1
                while (true) {
                    records.add(
                        RecordEntry(
                            rawData[pos++],
                            rawData[pos++],
                            rawData[pos++],
                            rawData[pos++],
                            rawData[pos++]
                        )
                    )
                    if (iteration == count.toInt()) break
                    iteration++
                }
            }

            // The summary keeps the raw status value, while flag keeps only whether it was zero.
            summary.result = flagByte.toInt()
            summary.numberOfAlarmTags = count.toInt()
            summary.alarmSettings = records
            return true
        } catch (e: ArrayIndexOutOfBoundsException) {
            return false
        }
    }

    fun getSummary(): SetAlarmSettingResponseData {
        return summary
    }

    fun getRecords(): ArrayList<RecordEntry> {
        return records
    }

    fun setId(value: ByteArray?) {
        id = value
    }

    fun setFlag(value: Boolean) {
        flag = value
    }
}
