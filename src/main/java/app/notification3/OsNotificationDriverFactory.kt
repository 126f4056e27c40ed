package app.notification3

import app.storage.db.AppNotificationDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import device.DeviceInfo

internal object OsNotificationDriverFactory {
    fun createDriver(): SqlDriver {
        val context = DeviceInfo.contextProvider.getContext()
        return AndroidSqliteDriver(
            schema = AppNotificationDatabase.Schema,
            context = context,
            name = "osnotificationapp.db"
        )
    }
}
