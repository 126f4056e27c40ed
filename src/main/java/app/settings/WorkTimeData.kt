package app.settings

data class WorkTimeData(
    val startTimeHour: Int,
    val startTimeMinute: Int,
    val endTimeHour: Int,
    val endTimeMinute: Int,
) {
    // Check if the WorkTimeData is valid
    fun isValid(): Boolean =
        startTimeHour in 0..23 &&
            startTimeMinute in 0..59 &&
            endTimeHour in 0..23 &&
            endTimeMinute in 0..59

    // Check if a given time is within the work time range
    fun isWithin(
        hour: Int,
        minute: Int,
    ): Boolean {
        // Times are compared as minutes since midnight; e.g. 9:30 is 570.
        val currentTimeInMinutes = hour * 60 + minute
        val startTimeInMinutes = startTimeHour * 60 + startTimeMinute
        val endTimeInMinutes = endTimeHour * 60 + endTimeMinute

        // Both ends are inclusive. For 22:00 to 06:00, 23:00 (1380) and 05:00 (300) match, 12:00
        // does not.
        return if (startTimeInMinutes <= endTimeInMinutes) {
            currentTimeInMinutes in startTimeInMinutes..endTimeInMinutes
        } else {
            // Handle cases where work time spans over midnight
            currentTimeInMinutes >= startTimeInMinutes || currentTimeInMinutes <= endTimeInMinutes
        }
    }
}
