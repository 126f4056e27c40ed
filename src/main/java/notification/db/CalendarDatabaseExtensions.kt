/*
 * Extension functions on ScenarioDatabase::class that expose the calendar schema and build
 * CalendarDatabaseImpl over a driver.
 */
package notification.db

import com.squareup.sqldelight.db.SqlDriver
import app.storage.db.ScenarioDatabase
import kotlin.reflect.KClass

fun KClass<ScenarioDatabase>.getSchema(): SqlDriver.Schema = CalendarDatabaseImpl.CalendarSchema

fun KClass<ScenarioDatabase>.newCalendarDatabase(driver: SqlDriver): ScenarioDatabase =
    CalendarDatabaseImpl(driver)
