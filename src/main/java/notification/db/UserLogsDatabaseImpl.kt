/*
 * Implements the user-log database on a SqlDriver. It keeps the adapter holder that its queries
 * object uses to convert action types, and it defines the version-2 schema for the UserLogs table
 * along with its upgrade step.
 */
package notification.db

import app.storage.db.ActionTypeAdapterHolder
import app.storage.db.UserLogsDatabase
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class UserLogsDatabaseImpl(
    driver: SqlDriver,
    val UserLogsAdapter: ActionTypeAdapterHolder,
) : TransacterImpl(driver), UserLogsDatabase {

    /**
     * Built with this database so the queries can reach UserLogsAdapter and, through
     * database.userLogsQueries, their own query list.
     */
    override val userLogsQueries: UserLogsQueriesImpl = UserLogsQueriesImpl(this, driver)

    object UserLogsSchema : SqlDriver.Schema {
        override val version: Int get() = 2

        override fun create(driver: SqlDriver) {
            // Because of AUTOINCREMENT, an insert with a null id gets a fresh id that is not
            // reused after deletes.
            driver.execute(
                null, """
                CREATE TABLE UserLogs(
                id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                action_type TEXT NOT NULL,
                timestamp INTEGER NOT NULL
                )
            """.trimIndent(), 0
            )
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Int,
            newVersion: Int,
        ) {
            // Upgrading past version 1 drops log entries of the removed action types.
            if (oldVersion <= 1 && newVersion > 1) {
                // This runs on a 1→2 upgrade but not on 2→3, and it succeeds even when no rows
                // match.
                driver.execute(
                    null,
                    "DELETE FROM UserLogs WHERE action_type IN ('AFTER_WORK','AFTER_CALL')",
                    0
                )
            }
        }
    }
}
