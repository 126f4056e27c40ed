/*
 * Receives the system's notification-listener callbacks. It logs connect and disconnect events and
 * forwards each posted or removed status-bar notification to NotificationHub.
 */
package jp.co.draratro.hes.knock.shared.osnotification

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.log.LogLevel
import app.log.Logger
import app.notification2.NotificationHub

class AndroidNotificationService : NotificationListenerService() {

    override fun onListenerConnected() {
        super.onListenerConnected()
        Logger.post(LogLevel.Debug, "onListenerConnected")
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        Logger.post(LogLevel.Debug, "onListenerDisconnected")
    }

    /**
     * The platform passes a nullable notification; a null one is dropped rather than forwarded,
     * both here and on removal.
     */
    override fun onNotificationPosted(notification: StatusBarNotification?) {
        super.onNotificationPosted(notification)
        notification?.let { NotificationHub.onNotificationPosted(it) }
    }

    override fun onNotificationRemoved(notification: StatusBarNotification?) {
        super.onNotificationRemoved(notification)
        notification?.let { NotificationHub.onNotificationRemoved(it) }
    }
}
