/*
 * Turns raw StatusBarNotification events from NotificationHub into mapped data for a single
 * NotificationListener. Constructing an instance registers it with the hub, replacing any earlier
 * registrant. Events that arrive before setListener is called are dropped.
 */
package app.notification2

import android.content.Context
import android.service.notification.StatusBarNotification

class NotificationForwarder(
    context: Context
) : NotificationHub.NotificationListener {
    private var mapper = NotificationMapper(context)

    private var listener: NotificationListener? = null

    init {
        NotificationHub.setListener(this)
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        listener?.onNotificationReceived(
            data = mapper.map(
                sbn = sbn
            )
        )
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        listener?.onNotificationRemoved(
            data = mapper.map(
                sbn = sbn
            )
        )
    }

    fun setListener(listener: NotificationListener) {
        this.listener = listener
    }
}
