/*
 * Declares calendar access: listing calendar accounts, loading one calendar's events by id, and
 * registering callbacks that receive event lists.
 */
package app.calendar.sync

interface CalendarEventRepository {
    fun getCalendars(): List<CalendarAccount>
    fun loadEvents(calendarId: String): List<CalendarEvent>
    fun addListener(listener: CalendarEventsCallback)
    fun subscribe(calendarName: String, callback: CalendarEventsCallback)
}
