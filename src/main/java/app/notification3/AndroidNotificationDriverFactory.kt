package app.notification3

import app.storage.db.AndroidNotificationDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import device.DeviceInfo

internal object AndroidNotificationDriverFactory {
    fun createDriver(): SqlDriver {
        val context = DeviceInfo.contextProvider.getContext()
        return AndroidSqliteDriver(
            schema = AndroidNotificationDatabase.Schema,
            context = context,
            name = "androidnotification.db"
        )
    }
}
