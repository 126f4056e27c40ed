package app.localnotification

/**
 * Shows this app's own notifications on the phone.
 */
interface LocalNotificationGenerator {
    fun showNotification(content: String)
    fun showTitledNotification(title: String, content: String)
}
