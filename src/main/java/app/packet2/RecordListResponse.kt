/*
 * Decodes an alarm-settings list in which byte 3 gives the number of five-byte records that follow
 * from index 4, and reads each record into a RecordEntry. On success, the count and the record
 * list are written into the summary returned by getSummary. idBytes exposes the id from indices
 * 1..2.
 */
package app.packet2

import app.alarm.ListPacket
import app.headset.protocol.GetAlarmSettingResponseData
import app.headset.protocol.RecordEntry

class RecordListResponse(rawData: ByteArray) : ListPacket(rawData) {

    companion object

    @set:JvmName("setIdField") private var id: ByteArray? = null
    private val records: ArrayList<RecordEntry> = ArrayList()
    private var summary: GetAlarmSettingResponseData =
        GetAlarmSettingResponseData(0, null)

    override val idBytes: ByteArray?
        get() = id

    fun parse(): Boolean {
        // Five bytes are enough only for the header and count byte; the record bytes are
        // bounds-checked by the catch.
        if (rawData.size < 5) return false
        try {
            setId(rawData.sliceArray(1..2))
            val count = rawData[3].toInt()
            // Each record is 5 bytes, starting at index 4.
            if (1 <= count) {
                var pos = 4
                var iteration = 1
                while (true) {
                    // pos advances by five per record, so with count 2 indices 4 to 13 are read
                    // and the frame needs 14 bytes.
                    records.add(
                        RecordEntry(
                            rawData[pos++],
                            rawData[pos++],
                            rawData[pos++],
                            rawData[pos++],
                            rawData[pos++]
                        )
                    )
                    if (iteration == count) break
                    iteration++
                }
            }
            // A count of zero or less leaves the list empty but is still stored as the tag count.
            summary.numberOfAlarmTags = count
            summary.alarmSettings = records
            return true
        } catch (e: ArrayIndexOutOfBoundsException) {
            return false
        }
    }

    fun getRecords(): ArrayList<RecordEntry> {
        return records
    }

    fun getSummary(): GetAlarmSettingResponseData {
        return summary
    }

    fun setId(value: ByteArray?) {
        id = value
    }
}
