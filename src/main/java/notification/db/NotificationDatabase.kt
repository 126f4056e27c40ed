/*
 * Adds extension functions on the AndroidNotificationDatabase class, so callers write
 * AndroidNotificationDatabase::class.schema() or createNotificationDatabase(driver, adapter).
 */
package notification.db

import app.storage.db.AndroidNotificationDatabase
import app.storage.db.StyleAdapterHolder
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

fun KClass<AndroidNotificationDatabase>.schema(): SqlDriver.Schema = NotificationDatabaseImpl.NotificationDatabaseSchema

/**
 * The adapter is needed to encode and decode the style column.
 */
fun KClass<AndroidNotificationDatabase>.createNotificationDatabase(driver: SqlDriver, androidNotificationDataAdapter: StyleAdapterHolder): AndroidNotificationDatabase = NotificationDatabaseImpl(driver, androidNotificationDataAdapter)
