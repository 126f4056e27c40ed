/*
 * Builds GMTDate values from a Calendar fixed to GMT and the root locale, either at a given
 * millisecond timestamp or at the calendar's current time.
 */
package app.gmtdate

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

private val timeZoneGmt = TimeZone.getTimeZone("GMT")

internal fun getGmtDate(timestamp: Long? = null): GMTDate =
    Calendar.getInstance(timeZoneGmt, Locale.ROOT).toGmtDate(timestamp)

internal fun Calendar.toGmtDate(timestamp: Long?): GMTDate {
    // A null timestamp leaves the calendar at its creation time, so getGmtDate() yields the
    // current moment.
    if (timestamp != null) {
        this.timeInMillis = timestamp
    }
    // Calendar numbers Sunday 1 and Monday 2, so Sunday maps to (1+7-2)%7 = 6 and Monday to 0;
    // Calendar.MONTH starts at 0 for January.
    return GMTDate(
        seconds = this[Calendar.SECOND],
        minutes = this[Calendar.MINUTE],
        hours = this[Calendar.HOUR_OF_DAY],
        // Shift so that Monday becomes index 0.
        dayOfWeek = WeekDay.from((this[Calendar.DAY_OF_WEEK] + 7 - Calendar.MONDAY) % 7),
        dayOfMonth = this[Calendar.DAY_OF_MONTH],
        dayOfYear = this[Calendar.DAY_OF_YEAR],
        month = Month.from(this[Calendar.MONTH]),
        year = this[Calendar.YEAR],
        timestamp = this.timeInMillis
    )
}
