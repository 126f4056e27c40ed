/*
 * Builds a CalendarDataManager from the given repository and DAO; each call makes a new one.
 */
package app.calendar.sync

import calendar.CalendarDisabledDao

object CalendarManagerFactory {
    fun createManager(
        eventRepository: CalendarEventRepository,
        calendarDao: CalendarDisabledDao
    ): CalendarDataManager = CalendarDataManager(eventRepository, calendarDao)
}
