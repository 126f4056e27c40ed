/*
 * Immutable snapshot of one app's notification settings and the time its latest notification was
 * received.
 */
package app.notification2

import app.status.Priority

data class OsNotificationApp(
    val appId: String,
    val appName: String,
    val appIconPath: String?,
    val isMuted: Boolean,
    val priority: Priority,
    val latestReceivedTimestamp: Long
)
