package examples

import android.app.Notification
import android.content.ComponentName
import android.os.Process
import android.os.UserHandle
import android.provider.Settings
import android.service.notification.StatusBarNotification
import jp.co.draratro.hes.knock.shared.osnotification.AndroidNotificationService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The host command for notifications that other apps post, which Robolectric leaves to the host:
 * `notification PACKAGE TITLE | TEXT` (the app PACKAGE posts a notification; the system hands it to the app's
 * notification listener, AndroidNotificationService, to which the user has granted notification access).
 */
object HostNotification {
    fun register(host: StartHost) {
        // The user has granted the app's listener notification access in the system settings.
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(
            app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, AndroidNotificationService::class.java).flattenToString(),
        )
        var listener: AndroidNotificationService? = null
        var nextId = 1
        host.hostCommands["notification"] = { args ->
            val packageName = args.firstOrNull() ?: "com.whatsapp"
            val words = args.drop(1).joinToString(" ")
            val title = words.substringBefore('|').trim()
            val text = words.substringAfter('|', "").trim()
            val service = listener ?: Robolectric.buildService(AndroidNotificationService::class.java).create().get()
                .also {
                    listener = it
                    it.onListenerConnected()
                }
            val notification = Notification.Builder(host.application, "default")
                .setContentTitle(title)
                .setContentText(text)
                .build()
            val id = nextId++
            service.onNotificationPosted(
                StatusBarNotification(
                    packageName, packageName, id, null, Process.myUid(), Process.myPid(), notification,
                    UserHandle.getUserHandleForUid(Process.myUid()), null, System.currentTimeMillis(),
                )
            )
            listOf("system: $packageName posted notification $id \"$title\": $text")
        }
    }
}
