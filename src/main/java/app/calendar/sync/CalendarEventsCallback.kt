/*
 * Receives a list of calendar events once they have been loaded.
 */
package app.calendar.sync

interface CalendarEventsCallback {
    fun onEventsLoaded(events: List<CalendarEvent>)
}
