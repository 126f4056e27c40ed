package app.notification2

/**
 * One played notification as shown in the history, with its app's name and cached icon path.
 */
data class OsNotificationLog(
    val appId: String,
    val appName: String,
    val appIconPath: String?,
    val notificationTitle: String,
    val notificationContent: String,
    val timestamp: Long
)
