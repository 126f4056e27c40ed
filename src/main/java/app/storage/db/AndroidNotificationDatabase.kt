/*
 * Declares the database handle for OS notifications, reached through androidNotificationQueries.
 * The companion exposes the schema and an invoke operator, so callers build it as
 * AndroidNotificationDatabase(driver, styleAdapterHolder), supplying the style adapter.
 */
package app.storage.db

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import notification.db.createNotificationDatabase
import notification.db.schema

interface AndroidNotificationDatabase : Transacter {
    val androidNotificationQueries: AndroidNotificationQueries

    companion object {
        val Schema: SqlDriver.Schema
            get() = AndroidNotificationDatabase::class.schema()

        operator fun invoke(driver: SqlDriver, styleAdapterHolder: StyleAdapterHolder): AndroidNotificationDatabase =
            AndroidNotificationDatabase::class.createNotificationDatabase(driver, styleAdapterHolder)
    }
}
