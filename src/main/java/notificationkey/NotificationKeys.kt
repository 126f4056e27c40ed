package notificationkey

import app.notification2.OsNotificationData

/**
 * Keys of an OS notification: key names the notification as Android does (one package, one
 * notification id), so a repost replaces it; contentKey names its content.
 */
object NotificationKeys {
    fun key(data: OsNotificationData): String = "${data.packageName}:${data.androidNotificationId}"

    fun contentKey(data: OsNotificationData): String = data.id
}
