/*
 * Wraps the adapter that stores PriorityChange values in a string column.
 */
package app.storage.db

import app.notification2.PriorityChange
import com.squareup.sqldelight.ColumnAdapter

class ChangeEventAdapterHolder(val changeEventAdapter: ColumnAdapter<PriorityChange, String>)
