/*
 * Callbacks for an OS notification arriving or being removed.
 */
package app.notification2

interface NotificationListener {
    fun onNotificationReceived(data: OsNotificationData)
    fun onNotificationRemoved(data: OsNotificationData)
}
