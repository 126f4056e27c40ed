package app.storage.db

import app.status.Priority
import r8.ColumnAdapter

/**
 * Wraps the adapter that maps Priority to its stored String form.
 */
class PriorityAdapterHolder(val priorityAdapter: ColumnAdapter<Priority, String>)
