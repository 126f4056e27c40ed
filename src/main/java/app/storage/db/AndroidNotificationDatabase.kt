package app.storage.db

import notification.db.createNotificationDatabase
import notification.db.schema
import r8.Transacter
import t8.SqlDriver

interface AndroidNotificationDatabase : Transacter{
    fun getAndroidNotificationQueries(): AndroidNotificationQueries

    companion object {
        /**
         * The schema is looked up by this interface's class.
         */
        fun getSchema(): SqlDriver.Schema = schema(AndroidNotificationDatabase::class)

        /**
         * The holder supplies the conversion for the OsNotificationStyle column and is passed
         * through unchanged.
         */
        fun create(driver: SqlDriver, AndroidNotificationDataAdapter: StyleAdapterHolder): AndroidNotificationDatabase =
            createNotificationDatabase(AndroidNotificationDatabase::class, driver, AndroidNotificationDataAdapter)
    }
}
