/*
 * Turns OsNotificationData into a title and text, with optional cancel strings and start/stop
 * hooks.
 */
package app.notification2

interface NotificationTextSource {
    fun start()
    fun stop()

    fun getCancelDescription(): String?
    fun getCancelTitle(): String?
    fun getTitle(data: OsNotificationData): String
    fun getText(data: OsNotificationData): String
}
