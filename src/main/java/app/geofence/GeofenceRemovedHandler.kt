/*
 * Writes a debug-level record saying a geofence was removed to the current log destination, if
 * any; the Void? task result is ignored.
 */
package app.geofence

import app.log.LogDestinationRegistry
import app.log.LogLevel
import app.log.LogRecord

object GeofenceRemovedHandler {
    fun logRemoved(v: Void?) {
        val message = "Geofence removed successfully"
        val record = LogRecord().also { logRecord ->
            logRecord.level = LogLevel.Debug
            logRecord.message = message
        }
        val destination = LogDestinationRegistry.destinationHolder().current()
        destination?.writeRecord(record)
    }
}
