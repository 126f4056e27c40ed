/*
 * Declares the handle for scenario-context storage. Unlike the other databases, it exposes its
 * queries through a method. Its companion builds it from a driver through newCalendarDatabase.
 */
package app.storage.db

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import notification.db.getSchema
import notification.db.newCalendarDatabase

interface ScenarioDatabase : Transacter {
    fun getScenarioContextQueries(): ScenarioContextQueries

    companion object {
        fun getSchema(): SqlDriver.Schema = ScenarioDatabase::class.getSchema()

        fun create(driver: SqlDriver): ScenarioDatabase = ScenarioDatabase::class.newCalendarDatabase(driver)
    }
}
