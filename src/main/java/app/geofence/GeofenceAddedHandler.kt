/*
 * Writes a debug-level record saying a geofence was added to the current log destination, skipping
 * it when no destination is set.
 */
package app.geofence

import app.log.LogDestinationRegistry
import app.log.LogLevel
import app.log.LogRecord

object GeofenceAddedHandler {
    fun logAdded(v: Void?) {
        val message = "Geofence added successfully"
        val record = LogRecord().also { logRecord ->
            logRecord.level = LogLevel.Debug
            logRecord.message = message
        }
        val destination = LogDestinationRegistry.destinationHolder().current()
        destination?.writeRecord(record)
    }
}
