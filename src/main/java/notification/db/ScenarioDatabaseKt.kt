/*
 * Adds extensions on the settings database's Kotlin class that return its schema object and build
 * a SettingsDatabaseImpl on a given driver.
 */
package notification.db

import app.storage.db.SettingsDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

val KClass<SettingsDatabase>.schema: SqlDriver.Schema
    get() = SettingsDatabaseImpl.ScenarioDatabaseSchema

fun KClass<SettingsDatabase>.newScenarioDatabase(driver: SqlDriver): SettingsDatabase =
    SettingsDatabaseImpl(driver)
