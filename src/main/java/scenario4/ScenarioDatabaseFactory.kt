package scenario4

import app.info.DeviceInfo
import app.storage.db.SettingsDatabase

internal fun createDatabase(): t8.c_2 {
    val connectionInfo = SettingsDatabase.instance
    val context = DeviceInfo.instance.get()
    // Every driver from this function opens a database under this same name.
    val name = "scenariorecommendation.db"
    return s8.d_2(connectionInfo.schema(), context, name)
}
