/*
 * Builds the SQLDelight Android SQLite driver for the calendar event schema, kept in the database
 * file calendar.db under the app context.
 */
package calendar

import app.storage.db.CalendarEventDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import app.info.DeviceInfo

fun createCalendarDb(): SqlDriver {
    return AndroidSqliteDriver(
        CalendarEventDatabase.Schema,
        DeviceInfo.appContext,
        "calendar.db"
    )
}
