/*
 * Wraps the adapter that stores OsNotificationStyle values in a string column.
 */
package app.storage.db

import app.notification2.OsNotificationStyle
import com.squareup.sqldelight.ColumnAdapter

class StyleAdapterHolder(val styleAdapter: ColumnAdapter<OsNotificationStyle, String>)
