/*
 * Ties the notification table's queries to one driver and one style adapter, and defines the
 * schema that creates that table.
 */
package notification.db

import app.storage.db.AndroidNotificationDatabase
import app.storage.db.StyleAdapterHolder
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class NotificationDatabaseImpl(
    driver: SqlDriver,
    val androidNotificationDataAdapter: StyleAdapterHolder,
) : TransacterImpl(driver),
    AndroidNotificationDatabase {
    /**
     * Passes itself to the queries object, which reads the style adapter and both listener lists
     * back through this instance.
     */
    override val androidNotificationQueries: AndroidNotificationDataQueries = AndroidNotificationDataQueries(this, driver)

    object NotificationDatabaseSchema : SqlDriver.Schema {
        override val version: Int = 1

        // This column order fixes the cursor indexes 0 to 12 used by the readers in
        // AndroidNotificationDataQueries, so any added or reordered column must be matched there
        // and in insert's bind indexes.
        override fun create(driver: SqlDriver) {
            driver.execute(
                null,
                """CREATE TABLE AndroidNotificationData(
id TEXT NOT NULL PRIMARY KEY,
androidNotificationId INTEGER NOT NULL,
packageName TEXT NOT NULL,
appName TEXT NOT NULL,
contentTitle TEXT NOT NULL,
contentText TEXT NOT NULL,
channelId TEXT,
category TEXT,
receivedTimestamp INTEGER NOT NULL,
isForeground INTEGER DEFAULT 0 NOT NULL,
isGroupSummary INTEGER DEFAULT 0 NOT NULL,
style TEXT,
messagingPerson TEXT
)""".trimMargin(),
                0
            )
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Int,
            newVersion: Int
        ) {
        }
    }
}
