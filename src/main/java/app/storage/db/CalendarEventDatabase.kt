/*
 * Declares the database handle for calendar event rows. Its companion gives the schema and a
 * create that builds it from a driver alone, with no column adapters.
 */
package app.storage.db

import notification.db.createCalendarEventsDatabase
import notification.db.schema
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

interface CalendarEventDatabase : Transacter{
    val calendarEventQueries: CalendarEventQueries

    companion object {
        val Schema: SqlDriver.Schema get() = CalendarEventDatabase::class.schema()

        fun create(driver: SqlDriver): CalendarEventDatabase = CalendarEventDatabase::class.createCalendarEventsDatabase(driver)
    }
}
