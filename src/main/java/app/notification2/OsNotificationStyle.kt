/*
 * Serializable notification styles: an inbox's latest line, or a messaging thread's latest message
 * with a sender that may be null.
 */
package app.notification2

import kotlinx.serialization.Serializable

@Serializable
sealed class OsNotificationStyle {
    @Serializable
    data class InboxStyle(
        val latestLine: String
    ): OsNotificationStyle()

    @Serializable
    data class MessagingStyle(
        val latestSender: String?,
        val latestMessage: String
    ): OsNotificationStyle()
}
