package notification.db

import app.storage.db.CalendarEventDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

// Provides a way to get the schema for creating or migrating the calendar events database.
fun KClass<CalendarEventDatabase>.schema(): SqlDriver.Schema = CalendarEventsDatabaseImpl.CalendarEventsDatabaseSchema

// Creates the calendar events database on the given driver.
fun KClass<CalendarEventDatabase>.createCalendarEventsDatabase(
    driver: SqlDriver
): CalendarEventDatabase {
    // Each call builds a new instance over the given driver.
    return CalendarEventsDatabaseImpl(driver)
}
