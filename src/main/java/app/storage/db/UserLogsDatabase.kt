/*
 * Declares the user-log database handle that exposes UserLogsQueries. Its companion returns the
 * schema and builds the database from a driver plus the holder whose adapter stores LogType values
 * as strings.
 */
package app.storage.db

import notification.db.newUserLogsDatabase
import notification.db.schema
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

interface UserLogsDatabase : Transacter {
    val userLogsQueries: UserLogsQueries

    companion object {
        fun getSchema(): SqlDriver.Schema = UserLogsDatabase::class.schema

        fun create(
            driver: SqlDriver,
            UserLogsAdapter: ActionTypeAdapterHolder,
        ): UserLogsDatabase = UserLogsDatabase::class.newUserLogsDatabase(driver, UserLogsAdapter)
    }
}
