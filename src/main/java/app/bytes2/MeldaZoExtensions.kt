package app.bytes2

import kotlinx.datetime.LocalDateTime

fun LocalDateTime.isAm(): Boolean = hour < 12

/**
 * Keeps year, month, day and hour, and passes 0 for the last three arguments.
 */
fun LocalDateTime.truncatedToHour(): LocalDateTime =
    LocalDateTime(
        year,
        monthNumber,
        dayOfMonth,
        hour,
        0,
        0,
        0,
    )
