/*
 * Holds one calendar event's id, start and end times, and all-day flag.
 */
package app.calendar.sync

data class CalendarEvent(val eventId: Long,
                    val startTime: Long,
                    val endTime: Long,
                    val isAllDay: Boolean)
