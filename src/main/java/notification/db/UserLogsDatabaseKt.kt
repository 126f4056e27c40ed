/*
 * Adds extensions on the user-log database's Kotlin class that return its schema and build a
 * UserLogsDatabaseImpl from a driver and adapter holder.
 */
package notification.db

import app.storage.db.ActionTypeAdapterHolder
import app.storage.db.UserLogsDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

val KClass<UserLogsDatabase>.schema: SqlDriver.Schema
    get() = UserLogsDatabaseImpl.UserLogsSchema

fun KClass<UserLogsDatabase>.newUserLogsDatabase(
    driver: SqlDriver,
    UserLogsAdapter: ActionTypeAdapterHolder,
): UserLogsDatabase = UserLogsDatabaseImpl(driver, UserLogsAdapter)
