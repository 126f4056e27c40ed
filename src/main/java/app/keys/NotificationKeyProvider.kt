package app.keys

import app.notification2.OsNotificationData

/**
 * The key that played, discarded and logged notifications go by: the app that posted them.
 */
object NotificationKeyProvider {
    fun key(data: OsNotificationData): String = data.packageName
}
