package app.bytes2

import kotlinx.datetime.LocalDateTime as j_2

fun j_2.isShort(): Boolean = hour < 12

/**
 * Keeps year, month, day and hour, and passes 0 for the last three arguments.
 */
fun j_2.copy(): j_2 =
    j_2(
        year,
        monthNumber,
        dayOfMonth,
        hour,
        0,
        0,
        0,
    )
