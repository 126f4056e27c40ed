/*
 * Wraps the adapter that stores Priority values in a string column.
 */
package app.storage.db

import app.status.Priority
import com.squareup.sqldelight.ColumnAdapter

class PriorityAdapterHolder(val priorityAdapter: ColumnAdapter<Priority, String>)
