/*
 * Converts notification app, log and priority-change models into React Native bridge maps, and
 * parses priority strings back into Priority values. Each map carries fixed keys that the
 * JavaScript side reads. Timestamps are sent as doubles because bridge maps have no long type.
 */
package notification.bridge

import app.notification2.AppPriorityChangedEvent
import app.notification2.OsNotificationApp
import app.notification2.OsNotificationLog
import app.status.Priority
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap

object NotificationMapper {
    
    fun eventToMap(event: AppPriorityChangedEvent): ReadableMap {
        return WritableNativeMap().apply {
            putString("appId", event.appId)
            putString("appName", event.appName)
            putString("changeEvent", event.changeEvent.value)
            putDouble("timestamp", event.timestamp.toDouble())
        }
    }

    fun appToMap(app: OsNotificationApp): ReadableMap {
        return WritableNativeMap().apply {
            putString("appId", app.appId)
            putString("appName", app.appName)
            putString("appIconPath", app.appIconPath?.let { "file://$it" })
            putBoolean("isMuted", app.isMuted)
            putString("priority", app.priority.value)
            putDouble("latestReceivedTimestamp", app.latestReceivedTimestamp.toDouble())
        }
    }

    fun osLogToMap(osNotificationLog: OsNotificationLog): ReadableMap {
        return WritableNativeMap().apply {
            putString("appId", osNotificationLog.appId)
            putString("appName", osNotificationLog.appName)
            putString("appIconPath", osNotificationLog.appIconPath?.let { "file://$it" })
            putString("notificationTitle", osNotificationLog.notificationTitle)
            putString("notificationContent", osNotificationLog.notificationContent)
            putDouble("timestamp", osNotificationLog.timestamp.toDouble())
        }
    }

    /**
     * Matches the exact value string of one of the three priorities; any other string, including
     * one that differs only in case, returns null.
     */
    fun priorityFromString(priorityString: String): Priority? {
        return when (priorityString) {
            Priority.PRIORITY_1.value -> Priority.PRIORITY_1
            Priority.PRIORITY_2.value -> Priority.PRIORITY_2
            Priority.PRIORITY_3.value -> Priority.PRIORITY_3
            else -> null
        }
    }
}
