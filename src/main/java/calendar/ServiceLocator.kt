/*
 * Holds one calendar database, built from createCalendarDb's SqlDriver on the first read of
 * service and reused afterwards.
 */
package calendar

import app.storage.db.CalendarEventDatabase
import com.squareup.sqldelight.db.SqlDriver

object ServiceLocator {

    private val platform: SqlDriver by lazy { createCalendarDb() }
    private val database: CalendarEventDatabase by lazy { CalendarEventDatabase.create(platform) }

    val service: CalendarEventDatabase get() = database
}
