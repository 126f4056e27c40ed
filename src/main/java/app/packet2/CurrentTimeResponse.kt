/*
 * Decodes a current-time reply. parse requires eight bytes, takes the id from indices 1..2, treats
 * a zero byte at index 3 as success, and reads day of week, hour, minute and second from indices 4
 * to 7. Each field is stored through its setter and then combined into a CurrentTimeData that
 * getTime returns, and every step is written to the Android debug log. computeBytes exposes the id
 * to the inherited RawDataHolder.
 */
package app.packet2

import app.headset.protocol.CurrentTimeData
import app.payload2.RawDataHolder

class CurrentTimeResponse(rawData: ByteArray) : RawDataHolder(rawData) {

    companion object

    @set:JvmName("setIdField") private var id: ByteArray? = null
    private var success: Boolean = false
    private var dayOfWeek: Byte = 0
    private var hour: Byte = 0
    private var minute: Byte = 0
    private var second: Byte = 0
    private var time: CurrentTimeData? = null

    override fun computeBytes(): ByteArray? = id

    fun parse(): Boolean {
        // Eight bytes are the header plus the four time fields, so none of the indexed reads below
        // can go out of range.
        if (rawData.size < 8) return false

        android.util.Log.d("CurrentTimeResponse", "analyze getRawData():" + rawData.contentToString())
        setId(rawData.sliceArray(1..2))
        android.util.Log.d("CurrentTimeResponse", "analyze id:" + bytes.contentToString() + " pos:3")
        // Only a zero status counts as success; the time fields are still read when it is
        // non-zero.
        success = rawData[3] == 0.toByte()
        android.util.Log.d("CurrentTimeResponse", "analyze isSuccess:$success pos:3")

        val dayOfWeekByte = rawData[4]
        setDayOfWeek(dayOfWeekByte)
        android.util.Log.d("CurrentTimeResponse", "analyze dayOfWeek:" + dayOfWeekByte + " pos:5")

        val hourByte = rawData[5]
        setHour(hourByte)
        android.util.Log.d("CurrentTimeResponse", "analyze hour:" + hourByte + " pos:6")

        val minuteByte = rawData[6]
        setMinute(minuteByte)
        android.util.Log.d("CurrentTimeResponse", "analyze minute:" + minuteByte + " pos:7")

        val secondByte = rawData[7]
        setSecond(secondByte)
        android.util.Log.d("CurrentTimeResponse", "analyze second:" + secondByte + " pos:8")
        // Built from the fields just set, so this line must follow the four setters; the raw byte
        // values pass through unchanged.
        setTime(CurrentTimeData(dayOfWeek, hour, minute, second))
        return true
    }

    fun getTime(): CurrentTimeData? {
        return time
    }

    fun getHour(): Byte {
        return hour
    }

    fun getMinute(): Byte {
        return minute
    }

    fun getSecond(): Byte {
        return second
    }

    fun getDayOfWeek(): Byte {
        return dayOfWeek
    }

    fun setTime(value: CurrentTimeData?) {
        time = value
    }

    fun setHour(value: Byte) {
        hour = value
    }

    fun setId(value: ByteArray?) {
        id = value
    }

    fun setMinute(value: Byte) {
        minute = value
    }

    fun setSecond(value: Byte) {
        second = value
    }

    fun setDayOfWeek(value: Byte) {
        dayOfWeek = value
    }
}
