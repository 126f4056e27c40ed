/*
 * Checks whether this app may read notifications and opens the system notification listener
 * settings screen.
 */
package app.notification2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import jp.co.draratro.hes.knock.shared.osnotification.AndroidNotificationService

class NotificationListenerSettings(private val activity: Activity) {
    private fun buildSettingsIntent(): Intent {
        val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
        // The component string is the package name, a slash and the service class name.
        val cn = "${activity.packageName}/${AndroidNotificationService::class.java.name}"
        intent.putExtra(":settings:fragment_args_key", cn)
        val args = Bundle()
        args.putString(":settings:fragment_args_key", cn)
        // The same string is set both as a direct extra and inside a Bundle stored under the
        // show-fragment-args key.
        intent.putExtra(":settings:show_fragment_args", args)
        return intent
    }

    fun isListenerEnabled(): Boolean {
        // Only package names are checked, so any enabled listener in this package counts.
        val enabled = NotificationManagerCompat.getEnabledListenerPackages(activity)
        return enabled.contains(activity.packageName)
    }

    /**
     * The result comes back to the activity with requestCode, after which isListenerEnabled can be
     * checked again.
     */
    fun openSettingsForResult(requestCode: Int) {
        val intent = buildSettingsIntent()
        activity.startActivityForResult(intent, requestCode)
    }
}
