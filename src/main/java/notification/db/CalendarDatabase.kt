/*
 * Implements ScenarioDatabase on top of a SqlDriver. Transactions come from TransacterImpl, and
 * one ScenarioContextQueries object is handed out. The nested schema creates a single
 * ScenarioContext table keyed by data_source.
 */
package notification.db

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import app.storage.db.ScenarioDatabase

/**
 * The query object is built once, so every getScenarioContextQueries call returns the same instance.
 */
internal class CalendarDatabaseImpl(
    driver: SqlDriver
) : TransacterImpl(driver), ScenarioDatabase {
    private val queries = ScenarioContextQueries(this, driver)

    override fun getScenarioContextQueries(): app.storage.db.ScenarioContextQueries = queries

    object CalendarSchema : SqlDriver.Schema {
        override val version: Int
            get() = 1

        override fun create(driver: SqlDriver) {
            // Because data_source is the primary key, each source holds at most one row, and both
            // timestamps are required for every row.
            driver.execute(null, """
            |CREATE TABLE ScenarioContext(
            |data_source TEXT NOT NULL PRIMARY KEY,
            |value TEXT NOT NULL,
            |created_at_time INTEGER NOT NULL,
            |expires_at_time INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Int,
            newVersion: Int
        ) {
        }
    }
}
