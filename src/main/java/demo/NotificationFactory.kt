package demo

import app.notification2.OsNotificationData
import datetime2.DateTimeUtils

/**
 * Factory for creating demo notifications.
 */
object NotificationFactory {
    /**
     * notificationId and packageName both equal appId and notificationKey is always 0, so demo
     * notifications for one appId share identity.
     */
    fun createDemoNotification(
        appId: String,
        title: String,
        message: String
    ): OsNotificationData = OsNotificationData(
        notificationId = appId,
        notificationKey = 0,
        packageName = appId,
        appName = "App for Demo",
        title = title,
        text = message,
        subText = null,
        bigText = null,
        postedAt = DateTimeUtils.formatToday(),
        isGroupSummary = false,
        isPriority = false,
        style = null,
        category = null
    )
}
