/*
 * Adapts LocalNotificationGenerator to NotificationHelper through the held Context: untitled
 * content is shown as a recommendation notification, and titled content as a new-feature
 * notification.
 */
package app.notify

import android.content.Context
import app.system.NotificationHelper
import app.localnotification.LocalNotificationGenerator

class AppNotifier(private val context: Context):LocalNotificationGenerator {

    override fun showNotification(content: String) {
        NotificationHelper.showRecommendationNotification(context, content)
    }

    override fun showTitledNotification(title: String, content: String) {
        NotificationHelper.showNewFeatureNotification(context, title, content)
    }
}
