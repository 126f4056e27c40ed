/*
 * Receives posted and removed notifications; OsNotificationManager posts only unmuted ones.
 */
package app.notification2

interface OsNotificationDataListener {
    fun onNotificationPosted(osNotificationData: OsNotificationData)
    fun onNotificationRemoved(osNotificationData: OsNotificationData)
}
