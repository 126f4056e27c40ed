package app.notification2

import app.keys.NotificationKeyProvider
import app.log.DiscardNotification
import app.log.DiscardReason
import app.log.OsNotificationLogger
import app.status.Priority
import datetime2.DateTimeUtils

/**
 * Pending notifications by priority, and the discard log of dropped ones.
 */
object DiscardHelper {
    /**
     * A pending notification is played within the time to live of its play request.
     */
    private const val TIME_TO_LIVE_MILLIS = 86400000L

    /**
     * Pending notifications of the apps with this priority received within the time to live,
     * newest first.
     */
    fun findByPriority(manager: OsNotificationManager, priority: Priority): List<OsNotificationData> =
        manager.getExpiredNotifications(priority, DateTimeUtils.elapsedSince(TIME_TO_LIVE_MILLIS))

    /**
     * Logs the notifications as discarded for the reason, counted per key; nothing is logged for
     * an empty list.
     */
    fun discard(notifications: List<OsNotificationData>, reason: DiscardReason) {
        if (notifications.isEmpty()) return
        val counts = notifications.groupingBy { NotificationKeyProvider.key(it) }.eachCount()
        OsNotificationLogger.logDiscard(
            reason,
            counts.map { (key, count) -> DiscardNotification(key, count) },
            DateTimeUtils.now()
        )
    }
}
