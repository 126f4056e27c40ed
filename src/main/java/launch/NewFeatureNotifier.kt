/*
 * Shows the new-feature notification once, after an upgrade has set the storage flag, then clears
 * the flag.
 */
package launch

import app.log.Logger
import app.settings.LaunchSettingKey
import app.storage.StorageAccess
import feature.FeatureRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class NewFeatureNotifier : KoinComponent {
    private val featureRepo: FeatureRepo by inject()
    fun notifyNewFeatureIfNeeded() {
        Logger.debug("Called notifyNewFeatureIfNeed()")
        val enabled = StorageAccess.getBoolean(
            LaunchSettingKey.IsNewFeatureNotificationRequired.keyName,
            false
        )
        // A missing key reads as false, so nothing is shown until an upgrade sets the flag.
        // Clearing it afterwards keeps repeat calls silent.
        if (enabled) {
            featureRepo.showNewFeatureNotification()
            StorageAccess.putBoolean(
                LaunchSettingKey.IsNewFeatureNotificationRequired.keyName,
                false
            )
        }
    }
}
