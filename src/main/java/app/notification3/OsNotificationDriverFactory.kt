/*
 * Opens osnotificationapp.db through SQLDelight's Android driver with the AppNotificationDatabase
 * schema, and each call returns a new driver.
 */
package app.notification3

import app.storage.db.AppNotificationDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import app.info.DeviceInfo

internal object OsNotificationDriverFactory {
    fun createDriver(): SqlDriver {
        val context = DeviceInfo.appContext
        return AndroidSqliteDriver(
            schema = AppNotificationDatabase.Schema,
            context = context,
            name = "osnotificationapp.db"
        )
    }
}
