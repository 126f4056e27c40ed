/*
 * Turns a system status bar notification into OsNotificationData by reading the title, text,
 * template and message extras from the notification. The id is a SHA-1 hash of package, title and
 * text, so two postings with the same content get the same id. Only the messaging and inbox
 * templates produce a style; every other template gives none. Each field is read separately from
 * the StatusBarNotification, and no state is kept between calls.
 */
package app.notification2

import android.app.Notification.EXTRA_MESSAGES
import android.app.Notification.EXTRA_TEMPLATE
import android.app.Notification.EXTRA_TEXT
import android.app.Notification.EXTRA_TEXT_LINES
import android.app.Notification.EXTRA_TITLE
import android.app.Notification.FLAG_FOREGROUND_SERVICE
import android.app.Notification.FLAG_GROUP_SUMMARY
import android.app.Person
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.service.notification.StatusBarNotification
import java.security.MessageDigest

class NotificationMapper(context: Context) {
    private val appNameResolver = AppIconResolver(context)
    /**
     * The digest is 20 bytes and each byte becomes two lowercase hex digits, giving 40 characters.
     * For example, byte value 10 becomes "0a".
     */
    private fun sha1Key(source: StatusBarNotification): String {
        val raw = "${source.packageName}${getTitle(source)}${getText(source)}"
        val digest = MessageDigest.getInstance("SHA-1").digest(raw.toByteArray(Charsets.UTF_8))
        return digest.joinToString(separator = "", transform = { b -> "%02x".format(b) })
    }

    private fun getText(s: StatusBarNotification): String = s.notification.extras.getCharSequence(EXTRA_TEXT)?.toString() ?: ""

    private fun getTitle(s: StatusBarNotification): String = s.notification.extras.getCharSequence(EXTRA_TITLE)?.toString() ?: ""

    private fun parseInboxStyle(s: StatusBarNotification): OsNotificationStyle.InboxStyle? {
        val lines = s.notification.extras.getCharSequenceArray(EXTRA_TEXT_LINES)
        // Only the last text line is used. An empty array, a missing array or a null last line
        // gives no style.
        return if (lines.isNullOrEmpty() || lines.last() == null) null else OsNotificationStyle.InboxStyle(lines.last().toString())
    }

    private fun parseMessagingStyle(s: StatusBarNotification): OsNotificationStyle.MessagingStyle? {
        val messages = s.notification.extras.getParcelableArray(EXTRA_MESSAGES)
        // Only the last message is used, and it must be a Bundle. A message without text gives no
        // style, while a missing sender is passed on as null.
        return if (messages.isNullOrEmpty() || messages.last() !is Bundle) {
            null
        } else {
            (messages.last() as Bundle).let {
                val text = it.getCharSequence("text")?.toString()
                val sender = it.getCharSequence("sender")?.toString()
                if (text == null) {
                    null
                } else {
                    OsNotificationStyle.MessagingStyle(sender, text)
                }
            }
        }
    }

    private fun getSenderName(s: StatusBarNotification): String {
        val messagingUser = s.notification.extras.getParcelable<Parcelable>("android.messagingUser") as? Person
        // The messagingUser extra is used only when it is a Person.
        return messagingUser?.name.toString()
    }

    private fun parseStyle(source: StatusBarNotification): OsNotificationStyle? {
        // A missing template is turned into text as well, so it matches neither case and falls to
        // else.
        val template = source.notification.extras.getCharSequence(EXTRA_TEMPLATE).toString()
        return when (template) {
            "android.app.Notification\$MessagingStyle" -> parseMessagingStyle(source)
            "android.app.Notification\$InboxStyle" -> parseInboxStyle(source)
            else -> null
        }
    }

    /**
     * channelId is filled in only when AppInfo.isSupported is true and is null otherwise.
     * isForeground and isGroupSummary are true when their flag bit is set in notification.flags.
     * receivedTimestamp is the post time that the system reports.
     */
    fun map(sbn: StatusBarNotification): OsNotificationData = sbn.let { data -> OsNotificationData(
            id = sha1Key(data),
            androidNotificationId = data.id,
            packageName = data.packageName,
            appName = appNameResolver.getLabel(data.packageName),
            contentTitle = getTitle(data),
            contentText = getText(data),
            channelId = if (AppInfo.isSupported) data.notification.channelId else null,
            category = data.notification.category,
            receivedTimestamp = data.postTime,
            isForeground = (data.notification.flags and FLAG_FOREGROUND_SERVICE) != 0,
            isGroupSummary = (data.notification.flags and FLAG_GROUP_SUMMARY) != 0,
            style = parseStyle(data),
            messagingPerson = getSenderName(data)
        ) }
}
