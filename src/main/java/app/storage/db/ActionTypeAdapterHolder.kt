/*
 * Wraps the column adapter that stores LogType values as strings.
 */
package app.storage.db

import app.userlog2.LogType
import com.squareup.sqldelight.ColumnAdapter

class ActionTypeAdapterHolder(val actionTypeAdapter: ColumnAdapter<LogType, String>)
