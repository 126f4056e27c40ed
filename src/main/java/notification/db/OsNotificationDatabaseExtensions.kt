/*
 * Extension functions on AppNotificationDatabase::class return the notification schema and build
 * OsNotificationDatabaseImpl from a driver and two adapter holders; getSchema is overloaded only
 * by receiver type, apart from the calendar version.
 */
package notification.db

import com.squareup.sqldelight.db.SqlDriver
import app.storage.db.AppNotificationDatabase
import app.storage.db.ChangeEventAdapterHolder
import app.storage.db.PriorityAdapterHolder
import kotlin.reflect.KClass

fun KClass<AppNotificationDatabase>.getSchema(): SqlDriver.Schema =
    OsNotificationDatabaseImpl.OsNotificationSchema

fun KClass<AppNotificationDatabase>.newOsNotificationDatabase(
    driver: SqlDriver,
    AppPriorityChangedEventAdapter: ChangeEventAdapterHolder,
    OsNotificationAppAdapter: PriorityAdapterHolder
): AppNotificationDatabase = OsNotificationDatabaseImpl(driver, AppPriorityChangedEventAdapter,
    OsNotificationAppAdapter)
