package calendar

import app.storage.db.CalendarEventDatabase
import t8.SqlDriver

object ServiceLocator {

    /**
     * Driver and database are built on first read of service, then reused.
     */
    private val platform: SqlDriver by lazy { createCalendarDb() }
    private val database: CalendarEventDatabase by lazy { CalendarEventDatabase(platform) }

    val service: CalendarEventDatabase get() = database
}
