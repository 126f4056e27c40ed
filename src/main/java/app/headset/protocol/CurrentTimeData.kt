/*
 * Holds the weekday and time of day as single bytes, without any date.
 */
package app.headset.protocol

data class CurrentTimeData(
    val dayOfWeek: Byte,
    val hour: Byte,
    val minute: Byte,
    val second: Byte
)
