/*
 * Builds an Android SQLite driver for the scenario database, using DeviceInfo's context, the
 * generated schema and a fixed file name.
 */
package app.database

import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import app.info.DeviceInfo
import app.storage.db.ScenarioDatabase

/**
 * Creates and returns the SQLite database driver.
 */
fun createDatabase(): SqlDriver {
    val context = DeviceInfo.getContext()
    // Each call returns a new driver over the same database file.
    return AndroidSqliteDriver(
        schema = ScenarioDatabase.getSchema(),
        context = context,
        name = "contentsgenerator.db"
    )
}
