package app.storage.db

import notification.db.createCalendarEventsDatabase
import notification.db.schema
import r8.Transacter
import t8.SqlDriver

interface CalendarEventDatabase : Transacter{
    fun getCalendarEventQueries(): CalendarEventQueries

    companion object {
        fun getSchema(): SqlDriver.Schema = schema(CalendarEventDatabase::class)

        /**
         * No column adapters are needed because every calendar event column is a plain Long.
         */
        fun create(driver: SqlDriver): CalendarEventDatabase = createCalendarEventsDatabase(CalendarEventDatabase::class, driver)
    }
}
