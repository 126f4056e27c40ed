/*
 * Logs calendar-disable events to analytics: two fixed cancel reasons, and the kind of disable
 * period that was chosen.
 */
package app.log

import app.calendar.sync.DisabledTime
import app.wearable.log.AnalyticsLogger
import app.wearable.log.CalendarCancelType
import app.wearable.log.CalendarTimeType

object DisableLogger {
    fun logTimerEnd() {
        AnalyticsLogger.calendarDisabledCancel(
            CalendarCancelType.TimerEnd,
        )
    }

    fun logUserCanceled() {
        AnalyticsLogger.calendarDisabledCancel(
            CalendarCancelType.UserCanceled,
        )
    }

    fun logDisabledTime(disabledTime: DisabledTime) {
        // Only the kind of DisabledTime is logged; any values a FixedDuration carries are not
        // sent.
        val logTimeType = when (disabledTime) {
            is DisabledTime.OneHour -> CalendarTimeType.OneHour
            is DisabledTime.EndOfMonth -> CalendarTimeType.UntilEndOfDay
            is DisabledTime.UntilNextEvent -> CalendarTimeType.UntilEndOfEvent
            is DisabledTime.FixedDuration ->
                CalendarTimeType.FixedDuration
        }
        AnalyticsLogger.calendarDisabledTime(logTimeType)
    }
}
