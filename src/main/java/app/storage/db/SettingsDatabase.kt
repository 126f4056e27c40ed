package app.storage.db

import notification.db.newScenarioDatabase
import notification.db.schema
import r8.Transacter
import t8.SqlDriver

/**
 * Exposes no query accessor, so only schema lookup and creation are available.
 */
interface SettingsDatabase : Transacter {
    companion object {
        fun getSchema(): SqlDriver.Schema = schema(SettingsDatabase::class)

        fun create(driver: SqlDriver): SettingsDatabase = newScenarioDatabase(SettingsDatabase::class, driver)
    }
}
