/*
 * Callbacks for a notification being shown, being dismissed, or being skipped for a given
 * SkipReason.
 */
package app.notification2

interface NotificationEventHandler {
    fun onNotificationShown(data: OsNotificationData)
    fun onNotificationDismissed(data: OsNotificationData)
    fun onNotificationSkipped(data: OsNotificationData, reason: SkipReason)
}
