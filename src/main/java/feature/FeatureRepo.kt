package feature

import app.localnotification.LocalNotificationGenerator
import localization.Localizer
import localization.TextKey

/**
 * Tells the user about the features that came with an upgrade.
 */
interface FeatureRepo {
    fun showNewFeatureNotification()
}

/**
 * Shows the new-feature notification with its localized title and text.
 */
class FeatureRepoImpl(
    private val notifier: LocalNotificationGenerator,
    private val localizer: Localizer,
) : FeatureRepo {
    override fun showNewFeatureNotification() {
        notifier.showTitledNotification(
            localizer.localize(TextKey.NEW_FEATURE_NOTIFICATION_TITLE),
            localizer.localize(TextKey.NEW_FEATURE_NOTIFICATION_TEXT),
        )
    }
}
