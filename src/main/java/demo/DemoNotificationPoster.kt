package demo

import app.log.Logger
import app.notification2.NotificationEventHandler
import app.notification2.OsNotificationData

/**
 * Process-wide singleton; one listener receives every demo notification.
 */
object DemoNotificationPoster {
    private var listener: NotificationEventHandler? = null

    /**
     * Posts a demo notification to mimic real notification behavior.
     *
     * @param data The notification to post
     */
    fun postTestNotification(data: OsNotificationData) {
        Logger.d("postTestNotification $data to $listener")

        // With no listener the notification is only logged and then dropped.
        listener?.onNotificationShown(data)
    }

    /**
     * Pass null to detach.
     */
    fun setListener(listener: NotificationEventHandler?) {
        this.listener = listener
    }
}
