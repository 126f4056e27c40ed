package app.notify

import android.content.Context
import app.system.NotificationHelper
import notification.NotificationSender

/**
 * Untitled content is shown as a recommendation notification. Titled content is shown as a
 * new-feature notification.
 */
class AppNotifier(private val context: Context):NotificationSender {

    override fun showNotification(content: String) {
        NotificationHelper.showRecommendationNotification(context, content)
    }

    override fun showTitledNotification(title: String, content: String) {
        NotificationHelper.showNewFeatureNotification(context, title, content)
    }
}
