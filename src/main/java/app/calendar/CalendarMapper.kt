/*
 * Converts rows of an already-queried Android Cursor into calendar events and calendar accounts,
 * reading columns by position. Each reader walks the cursor from its current position to the end
 * and leaves closing it to the caller.
 */
package app.calendar

import android.database.Cursor
import app.calendar.sync.CalendarAccount
import app.calendar.sync.CalendarEvent
import app.log.Logger

object CalendarMapper {

    fun readEvents(cursor: Cursor): List<CalendarEvent> {
        val events = mutableListOf<CalendarEvent>()
        while (cursor.moveToNext()) {
            // Columns 0 to 3 must be id, start, end and all-day, in the order of the projection in
            // CalendarRepository.loadEvents.
            val id = cursor.getLong(0)
            val startTime = cursor.getLong(1)
            val endTime = cursor.getLong(2)
            // Any nonzero value counts as all-day: 1 gives true and 0 gives false.
            val allDay = cursor.getInt(3) != 0

            Logger.d { "[updateToRepository] $id, $startTime, $endTime" }

            events.add(
                CalendarEvent(
                    eventId = id,
                    startTime = startTime,
                    endTime = endTime,
                    isAllDay = allDay
                )
            )
        }
        return events
    }

    fun readCalendars(cursor: Cursor): List<CalendarAccount> {
        val results = mutableListOf<CalendarAccount>()
        while (cursor.moveToNext()) {
            val isPrimary = cursor.getString(2)
            // Only rows whose third column (IS_PRIMARY in getCalendars) is the string "1" are
            // kept, so null or "0" rows are skipped.
            if (isPrimary != "1") continue

            val id = cursor.getString(0)
            val accountName = cursor.getString(1)
            results.add(CalendarAccount(id, accountName))
        }
        Logger.d { "serializeCalendarLists result: $results" }
        return results
    }
}
