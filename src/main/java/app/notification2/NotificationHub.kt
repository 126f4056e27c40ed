/*
 * Process-wide relay holding at most one listener: post and remove events are passed straight to
 * it and dropped while none is set. Setting a new listener, or null, replaces the previous one.
 */
package app.notification2

import android.service.notification.StatusBarNotification

object NotificationHub {
    interface NotificationListener {
        fun onNotificationPosted(sbn: StatusBarNotification)
        fun onNotificationRemoved(sbn: StatusBarNotification)
    }

    private var listener: NotificationListener? = null

    fun onNotificationPosted(sbn: StatusBarNotification) {
        listener?.onNotificationPosted(sbn)
    }

    fun onNotificationRemoved(sbn: StatusBarNotification) {
        listener?.onNotificationRemoved(sbn)
    }

    fun setListener(listener: NotificationListener?) {
        this.listener = listener
    }
}
