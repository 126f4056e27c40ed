package demo

import app.notification2.OsNotificationData
import datetime2.DateTimeUtils

/**
 * Factory for creating demo notifications.
 */
object NotificationFactory {
    /**
     * id and packageName both equal appId and androidNotificationId is always 0, so demo
     * notifications for one appId share identity.
     */
    fun createDemoNotification(
        appId: String,
        title: String,
        message: String
    ): OsNotificationData = OsNotificationData(
        id = appId,
        androidNotificationId = 0,
        packageName = appId,
        appName = "App for Demo",
        contentTitle = title,
        contentText = message,
        channelId = null,
        receivedTimestamp = DateTimeUtils.currentTimeMillis(),
        isForeground = false,
        isGroupSummary = false,
        style = null,
        category = null,
        messagingPerson = null
    )
}
