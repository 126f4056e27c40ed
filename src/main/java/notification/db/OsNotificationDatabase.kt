/*
 * Implements AppNotificationDatabase over a SqlDriver, with its schema at version 4. The class
 * keeps the two adapter holders as public properties and builds one OsNotificationQueries at
 * construction, which the notificationQueries getter always returns. The nested schema's create
 * builds the log, app and priority-change tables in their current shape. Its migrate upgrades
 * older databases by applying, in ascending order, each version step that the upgrade spans.
 */
package notification.db

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import app.storage.db.AppNotificationDatabase
import app.storage.db.ChangeEventAdapterHolder
import app.storage.db.PriorityAdapterHolder

internal class OsNotificationDatabaseImpl(
    driver: SqlDriver,
    val AppPriorityChangedEventAdapter: ChangeEventAdapterHolder,
    val OsNotificationAppAdapter: PriorityAdapterHolder
) : TransacterImpl(driver), AppNotificationDatabase {
    private val queries: OsNotificationQueries = OsNotificationQueries(this, driver)

    override val notificationQueries: OsNotificationQueries
        get() = queries

    object OsNotificationSchema : SqlDriver.Schema {
        override val version: Int
            get() = 4

        override fun create(driver: SqlDriver) {
            driver.execute(null, """
            |CREATE TABLE OsNotificationLog(
            |id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |appId TEXT NOT NULL,
            |notificationTitle TEXT NOT NULL,
            |notificationContent TEXT NOT NULL,
            |timestamp INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
            driver.execute(null, """
            |CREATE TABLE OsNotificationApp(
            |appId TEXT NOT NULL PRIMARY KEY,
            |appName TEXT NOT NULL,
            |appIconPath TEXT,
            |isMuted INTEGER DEFAULT 0 NOT NULL,
            |priority TEXT NOT NULL,
            |latestReceivedTimestamp INTEGER NOT NULL,
            |collationKey BLOB
            |)
            """.trimMargin(), 0)
            driver.execute(null, """
            |CREATE TABLE AppPriorityChangedEvent(
            |appId TEXT NOT NULL PRIMARY KEY,
            |appName TEXT NOT NULL,
            |changeEvent TEXT NOT NULL,
            |timestamp INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
        }

        /**
         * Steps are cumulative: from 2 to 4 the first block is skipped and the other two run,
         * while from 1 to 4 all three run in order, each acting on the tables left by the one
         * before.
         */
        override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
            if (oldVersion <= 1 && newVersion > 1) {
                // The log table is rebuilt: renamed first to free its name, recreated, refilled
                // from the renamed copy, then dropped.
                driver.execute(null,
                    """ALTER TABLE OsNotificationLog RENAME TO OsNotificationLogOld""", 0)
                driver.execute(null,
                    """|CREATE TABLE OsNotificationLog(
                |  id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                |  appId TEXT NOT NULL,
                |  notificationTitle TEXT NOT NULL,
                |  notificationContent TEXT NOT NULL,
                |  timestamp INTEGER NOT NULL
                |)""".trimMargin(), 0)

                // Old rows get an empty string for the NOT NULL notificationTitle column, since no
                // source value is copied; ids are copied so existing ids are kept.
                driver.execute(null,
                    """|INSERT INTO OsNotificationLog(
                |  id,
                |  appId,
                |  notificationTitle,
                |  notificationContent,
                |  timestamp
                |) SELECT
                |  id,
                |  appId,
                |  '',
                |  notificationContent,
                |  timestamp
                |FROM OsNotificationLogOld""".trimMargin(), 0)

                driver.execute(null, """DROP TABLE OsNotificationLogOld""", 0)
            }

            if (oldVersion <= 2 && newVersion > 2) {
                // The new column is nullable, so existing rows get NULL.
                driver.execute(null,
                    """ALTER TABLE OsNotificationApp ADD COLUMN collationKey BLOB""", 0)
            }

            if (oldVersion <= 3 && newVersion > 3) {
                // The same rename, create, copy and drop rebuild as the first step, now for
                // OsNotificationApp.
                driver.execute(null,
                    """|ALTER TABLE OsNotificationApp RENAME TO OsNotificationAppOld""".trimMargin(),
                    0)
                driver.execute(null,
                    """|CREATE TABLE OsNotificationApp(
                |appId TEXT NOT NULL PRIMARY KEY,
                |appName TEXT NOT NULL,
                |appIconPath TEXT,
                |isMuted INTEGER DEFAULT 0 NOT NULL,
                |priority TEXT NOT NULL,
                |latestReceivedTimestamp INTEGER NOT NULL,
                |collationKey BLOB
                |)""".trimMargin(), 0)
                // The SELECT reads collationKey from the old table, so on upgrades from version 2
                // or lower it depends on the previous block having added that column.
                driver.execute(null,
                    """|INSERT INTO OsNotificationApp(
                |appId,
                |appName,
                |appIconPath,
                |isMuted,
                |priority,
                |latestReceivedTimestamp,
                |collationKey
                |) SELECT appId, appName, appIconPath, isMuted, priority, latestReceivedTimestamp, collationKey FROM OsNotificationAppOld""".trimMargin(),
                    0)
                driver.execute(null, """DROP TABLE OsNotificationAppOld""".trimMargin(), 0)
            }
        }
    }
}
