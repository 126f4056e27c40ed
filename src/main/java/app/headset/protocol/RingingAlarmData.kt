/*
 * Holds a count of ringing alarm tags and a byte list of those tags, which nothing here keeps
 * equal in size.
 */
package app.headset.protocol

data class RingingAlarmData(
    val numberOfRingingAlarmTags: Int,
    val ringingAlarmTags: ArrayList<Byte>
)
