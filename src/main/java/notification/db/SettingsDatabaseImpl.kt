/*
 * Implements the settings database on a SqlDriver and owns a ScenarioDatabaseQueries built on the
 * same driver. Its schema object's create builds the current tables, and its migrate upgrades
 * older databases.
 */
package notification.db

import app.storage.db.SettingsDatabase
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class SettingsDatabaseImpl(
    driver: SqlDriver,
) : TransacterImpl(driver), SettingsDatabase {

    private val scenarioDatabaseQueries: ScenarioDatabaseQueries =
        ScenarioDatabaseQueries(this, driver)

    object ScenarioDatabaseSchema : SqlDriver.Schema {
        override val version: Int get() = 2

        override fun create(driver: SqlDriver) {
            // Keyed on triggerDate, so there is one row per date, with triggerCount set to 1 when
            // an insert leaves it out.
            driver.execute(
                null, """
                CREATE TABLE AfterCallTrigger(
                triggerDate INTEGER NOT NULL PRIMARY KEY,
                triggerCount INTEGER  DEFAULT 1 NOT NULL
                )
            """.trimIndent(), 0
            )

            // Keyed on scenarioId, so each scenario has at most one row, and
            // lastRecommendationDate may be null.
            driver.execute(
                null, """
                CREATE TABLE ScenarioExecutionHistory(
                scenarioId TEXT NOT NULL PRIMARY KEY,
                lastRecommendationDate INTEGER
                )
            """.trimIndent(), 0
            )
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Int,
            newVersion: Int,
        ) {
            // Upgrading past version 1 removes the no longer used trigger table.
            if (oldVersion <= 1 && newVersion > 1) {
                // A 1→2 upgrade runs this drop and a 2→3 upgrade skips it; IF EXISTS keeps it from
                // failing where the table is already gone.
                driver.execute(null, "DROP TABLE IF EXISTS OnTheMoveTrigger", 0)
            }
        }
    }
}
