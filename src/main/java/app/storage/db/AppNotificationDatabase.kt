package app.storage.db

import notification.db.newOsNotificationDatabase
import notification.db.schema
import r8.Transacter
import t8.SqlDriver

interface AppNotificationDatabase : Transacter {
    fun getNotificationQueries(): NotificationQueries

    companion object {
        fun getSchema(): SqlDriver.Schema = schema(AppNotificationDatabase::class)

        /**
         * Both adapter holders are required, the PriorityChange one first and the Priority one
         * second.
         */
        fun create(
            driver: SqlDriver,
            AppPriorityChangedEventAdapter: ChangeEventAdapterHolder,
            OsNotificationAppAdapter: PriorityAdapterHolder,
        ): AppNotificationDatabase =
            newOsNotificationDatabase(AppNotificationDatabase::class, driver, AppPriorityChangedEventAdapter, OsNotificationAppAdapter)
    }
}
