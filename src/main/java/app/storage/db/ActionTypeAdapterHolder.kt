package app.storage.db

import app.userlog2.LogType
import r8.ColumnAdapter

/**
 * Wraps the adapter that maps LogType to its stored String form.
 */
class ActionTypeAdapterHolder(val action_typeAdapter: ColumnAdapter<LogType, String>)
