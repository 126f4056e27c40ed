package app.headset.protocol

/**
 * One alarm setting as the headset sends it: five bytes, in the order the alarm-setting responses
 * read them.
 */
data class RecordEntry(
    val alarmTag: Byte,
    val dayOfWeek: Byte,
    val hour: Byte,
    val minute: Byte,
    val option: Byte
)
