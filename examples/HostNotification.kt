package examples

import android.app.Notification
import android.os.Process
import android.os.UserHandle
import android.service.notification.StatusBarNotification
import jp.co.draratro.hes.knock.shared.osnotification.AndroidNotificationService
import org.robolectric.Robolectric

/**
 * The host command for notifications that other apps post, which Robolectric leaves to the host:
 * `notification PACKAGE TITLE | TEXT` (the app PACKAGE posts a notification; the system hands it to the app's
 * notification listener, AndroidNotificationService, as it does once notification access is granted).
 */
object HostNotification {
    fun register(host: StartHost) {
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
