/*
 * Opens androidnotification.db through SQLDelight's Android driver with the
 * AndroidNotificationDatabase schema and the app context from DeviceInfo, and each call returns a
 * new driver.
 */
package app.notification3

import app.storage.db.AndroidNotificationDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import app.info.DeviceInfo

internal object AndroidNotificationDriverFactory {
    fun createDriver(): SqlDriver {
        val context = DeviceInfo.appContext
        return AndroidSqliteDriver(
            schema = AndroidNotificationDatabase.Schema,
            context = context,
            name = "androidnotification.db"
        )
    }
}
