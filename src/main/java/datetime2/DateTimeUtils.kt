/*
 * Reads the system clock and converts instants to local date-times in the device's default time
 * zone, looked up at each call.
 */
package datetime2

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

object DateTimeUtils {

    fun now(): LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

    fun fromTimestamp(timestamp: Long): LocalDateTime =
        Instant.fromEpochMilliseconds(timestamp).toLocalDateTime(TimeZone.currentSystemDefault())

    /**
     * Example: with now at 5_000 and msec 1_000, this returns 4_000; a future msec gives a
     * negative result.
     */
    fun elapsedSince(msec: Long) = currentTimeMillis() - msec

    // current date as the year followed by two zero-padded two-digit fields
    fun formatToday(): String {
        // Month 3 and day 7 become "03" and "07", appended after the year with no separators.
        val dateTime = now()
        return dateTime.year.toString() + dateTime.monthNumber.toString().padStart(2, '0') +
                dateTime.dayOfMonth.toString().padStart(2, '0')
    }

    // before dateUpdateHour the date is moved back by one day unit
    fun computeUpdateDate(dateTime: LocalDateTime, dateUpdateHour: Int): LocalDate {
        val localDateTime = dateTime
        // Example: with dateUpdateHour 4, 03:59 returns the previous date and 04:00 returns the
        // same date; dateUpdateHour 0 never shifts.
        return if (localDateTime.hour < dateUpdateHour) {
            localDateTime.date.minus(DateTimeUnit.DayBased(1))
        } else {
            localDateTime.date
        }
    }

    fun currentTimeMillis(): Long = Clock.System.now().toEpochMilliseconds()

    fun currentInstant(): Instant = Clock.System.now()
}
