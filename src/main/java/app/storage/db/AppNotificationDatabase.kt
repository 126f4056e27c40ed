/*
 * Declares the database handle behind NotificationQueries. Its companion gives the schema and an
 * invoke that builds the database from a driver plus both the PriorityChange and Priority adapter
 * holders. Both holders are required because those two types are stored as strings.
 */
package app.storage.db

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import notification.db.getSchema
import notification.db.newOsNotificationDatabase

interface AppNotificationDatabase : Transacter {
    val notificationQueries: NotificationQueries

    companion object {
        val Schema: SqlDriver.Schema
            get() = AppNotificationDatabase::class.getSchema()

        operator fun invoke(
            driver: SqlDriver,
            changeEventAdapterHolder: ChangeEventAdapterHolder,
            priorityAdapterHolder: PriorityAdapterHolder,
        ): AppNotificationDatabase =
            AppNotificationDatabase::class.newOsNotificationDatabase(driver, changeEventAdapterHolder, priorityAdapterHolder)
    }
}
