/*
 * Builds the calendar events database on a SQLDelight driver, exposing its one query object and
 * the schema that creates its table.
 */
package notification.db

import app.storage.db.CalendarEventDatabase
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class CalendarEventsDatabaseImpl(driver: SqlDriver) : TransacterImpl(driver),
    CalendarEventDatabase {
    // Queries for the 'CalendarEvents' table.
    override val calendarEventQueries: CalendarEventQueriesImpl = CalendarEventQueriesImpl(this, driver)

    /**
     * Schema version 1. Its create step makes CalendarEvents keyed by event_id, with NOT NULL
     * integer start and end times, and trimIndent strips the shared indentation from the SQL.
     */
    object CalendarEventsDatabaseSchema : SqlDriver.Schema {
        override val version: Int = 1
        override fun create(driver: SqlDriver) {
            driver.execute(null, """
        CREATE TABLE CalendarEvents(
        event_id INTEGER NOT NULL PRIMARY KEY,
        start_time INTEGER NOT NULL,
        end_time INTEGER NOT NULL
        )""".trimIndent(), 0)
        }
        override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
        }
    }
}
