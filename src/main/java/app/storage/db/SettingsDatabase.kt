/*
 * Declares a database handle with no queries beyond those of Transacter. Its companion gives the
 * schema and builds the handle from a driver through newScenarioDatabase.
 */
package app.storage.db

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import notification.db.newScenarioDatabase
import notification.db.schema

interface SettingsDatabase : Transacter {
    companion object {
        fun schema(): SqlDriver.Schema = SettingsDatabase::class.schema

        fun create(driver: SqlDriver): SettingsDatabase = SettingsDatabase::class.newScenarioDatabase(driver)
    }
}
