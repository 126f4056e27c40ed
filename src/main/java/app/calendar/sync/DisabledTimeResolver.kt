/*
 * Turns a DisabledTime choice into a length in milliseconds measured from the current moment.
 * resolve reads the current local date-time, converts it to an instant in the system default time
 * zone, and then branches on the sealed type. The when has no else branch, so adding a
 * DisabledTime subtype will not compile until it gets a branch here.
 */
package app.calendar.sync

import calendar.CalendarDisabledDao
import datetime2.DateTimeUtils
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.until

object DisabledTimeResolver {
    fun resolve(
        calendarRepo: CalendarDisabledDao,
        disabledTime: DisabledTime
    ): Long {
        val now = DateTimeUtils.now()
        val timeZone = TimeZone.currentSystemDefault()
        val nowInstant = now.toInstant(timeZone)

        return when (disabledTime) {
            DisabledTime.OneHour -> {
                // Parsing "1h" gives 3,600,000 ms, whatever the current time.
                Duration.parse("1h").toLong(DurationUnit.MILLISECONDS)
            }
            DisabledTime.UntilNextEvent -> {
                val events = calendarRepo.getAll()
                // Takes the largest end_time minus now over all rows from the DAO. A row that
                // ended in the past gives a negative value, and an empty result gives 0.
                events.map { it.end_time - nowInstant.toEpochMilliseconds() }.maxOrNull() ?: 0L
            }
            DisabledTime.EndOfMonth -> {
                val endOfMonth = nowInstant.plus(1, DateTimeUnit.DAY, timeZone)
                val endOfMonth1 = endOfMonth.toLocalDateTime(timeZone)
                val endOfMonthEndOfDayTime = endOfMonth1.date.atStartOfDayIn(timeZone)
                nowInstant.until(endOfMonthEndOfDayTime, DateTimeUnit.MILLISECOND) - 1
            }
            is DisabledTime.FixedDuration -> {
                // The custom duration is returned exactly as given, with no check on its sign.
                disabledTime.durationInMillis
            }
        }
    }
}
