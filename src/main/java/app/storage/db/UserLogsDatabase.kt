package app.storage.db

import notification.db.newUserLogsDatabase
import notification.db.schema
import r8.Transacter
import t8.SqlDriver

interface UserLogsDatabase : Transacter {
    fun getUserLogsQueries(): UserLogsQueries

    companion object {
        fun getSchema(): SqlDriver.Schema = schema(UserLogsDatabase::class)

        /**
         * Requires the holder for the LogType adapter used by the action type column.
         */
        fun create(
            driver: SqlDriver,
            UserLogsAdapter: ActionTypeAdapterHolder,
        ): UserLogsDatabase = newUserLogsDatabase(UserLogsDatabase::class, driver, UserLogsAdapter)
    }
}
