package app.calendar.sync

import calendar.CalendarDisabledDao
import datetime2.DateTimeUtils
import app.util.q_2
import kl.Duration
import kl.DurationUnit
import sl.DateTimeUnit
import sl.TimeZone
import sl.atStartOfDayIn
import sl.plus
import sl.toInstant
import sl.toLocalDateTime
import sl.until

object DisabledTimeResolver {
    fun resolve(
        calendarRepo: CalendarDisabledDao,
        disabledTime: DisabledTime
    ): Long {
        // One clock reading is shared by every branch.
        val now = DateTimeUtils.now()
        val timeZone = TimeZone.currentSystemDefault()
        val nowInstant = now.toInstant(timeZone)

        return when (disabledTime) {
            DisabledTime.OneHour -> {
                // This equals 3,600,000 ms.
                Duration.parse("1h").toLong(DurationUnit.MILLISECONDS)
            }
            DisabledTime.UntilNextEvent -> {
                val events = calendarRepo.getAll()
                // Events that have already ended give negative offsets, and a null result falls
                // back to 0.
                q_2.o0(events.map { it.end_time - nowInstant.toEpochMilliseconds() }) ?: 0L
            }
            DisabledTime.EndOfMonth -> {
                // This runs until just before the next local midnight, so at 22:30 it gives
                // 5,399,999 ms.
                val endOfMonth = nowInstant.plus(1, DateTimeUnit.DAY, timeZone)
                val endOfMonth1 = endOfMonth.toLocalDateTime(timeZone)
                val endOfMonthEndOfDayTime = endOfMonth1.date.atStartOfDayIn(timeZone)
                nowInstant.until(endOfMonthEndOfDayTime, DateTimeUnit.MILLISECOND) - 1
            }
            is DisabledTime.FixedDuration -> {
                disabledTime.durationInMillis
            }
        }
    }
}
