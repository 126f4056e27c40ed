package app.userlog

import android.content.Context
import app.info.DeviceInfo
import app.storage.db.UserLogsDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver

/**
 * Creates UserLog database driver with the apps context and instance underlying SQLDelight Database.
 */
fun createDriver() : SqlDriver {

    val context: Context = DeviceInfo.context()

    val schema = UserLogsDatabase.getSchema()

    // The file name sets where logs persist. Changing it opens a new, empty database and leaves
    // existing logs behind.
    return AndroidSqliteDriver(schema, context, "userlogs.db")
}
