/*
 * Result code plus ringing alarm tags, with the tag count stored separately from the list.
 */
package app.headset.protocol

data class ClearRingingAlarmData(
    val result: Int,
    val numberOfRingingAlarmTags: Int,
    val ringingAlarmTags: ArrayList<Byte>,
)
