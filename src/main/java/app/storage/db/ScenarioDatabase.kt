package app.storage.db

import notification.db.newCalendarDatabase
import notification.db.schema
import r8.Transacter
import t8.SqlDriver

interface ScenarioDatabase : Transacter {
    fun getScenarioContextQueries(): ScenarioContextQueries

    companion object {
        fun getSchema(): SqlDriver.Schema = schema(ScenarioDatabase::class)

        /**
         * Takes only a driver, since ScenarioContext columns are plain String and Long.
         */
        fun create(driver: SqlDriver): ScenarioDatabase = newCalendarDatabase(ScenarioDatabase::class, driver)
    }
}
