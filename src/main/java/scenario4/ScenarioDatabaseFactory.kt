/*
 * Builds an Android SQLite driver for the scenario recommendation database file, using the
 * SettingsDatabase schema and the context from DeviceInfo.instance.
 */
package scenario4

import app.info.DeviceInfo
import app.storage.db.SettingsDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver

internal fun createDatabase(): SqlDriver {
    val connectionInfo = SettingsDatabase
    val context = DeviceInfo.instance.get()
    val name = "scenariorecommendation.db"
    return AndroidSqliteDriver(connectionInfo.schema(), context, name)
}
