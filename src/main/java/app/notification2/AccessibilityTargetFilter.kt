/*
 * Assigns each OS notification one of four Classification values for the base
 * AbstractOsNotificationFilter. The handler and a delay defaulting to 3000 ms are passed straight
 * to that base class. Work runs on the IO dispatcher combined with the inherited scope.
 */
package app.notification2

import android.content.Context
import android.view.accessibility.AccessibilityManager
import app.info.DeviceInfo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

class AccessibilityTargetFilter(
    listener: NotificationEventHandler,
    delayDurationInMills: Long = 3_000L
) : AbstractOsNotificationFilter(
    listener = listener,
    delayDurationInMills = delayDurationInMills
) {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + scope

    private val accessibilityManager: AccessibilityManager =
        DeviceInfo.instance.context().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    /**
     * Checks run top to bottom and the first match wins, so anything matching the NOT_TARGET
     * conditions is dropped before touch exploration or package are considered.
     */
    override fun classify(data: OsNotificationData): Classification {
        return if (
            data.isForeground
            || data.isGroupSummary
            || (
                data.style == null
                && data.contentTitle.isBlank()
                && data.contentText.isBlank()
            )
            || (data.style is OsNotificationStyle.MessagingStyle
                && data.style.latestSender == data.messagingPerson
            )
        ) {
            /**
             *  Filter out:
             *  - Foreground notifications
             *  - Summary notifications
             *  - Empty content
             *  - Messages whose latest sender is the messaging person
             */
            Classification.NOT_TARGET
        } else if (accessibilityManager.isTouchExplorationEnabled) {
            // With touch exploration on, every remaining notification, this app's own included,
            // gets ACCESSIBILITY_ENABLED.
            Classification.ACCESSIBILITY_ENABLED
        } else if (data.packageName == AppInfo.packageName) {
            Classification.MY_NOTIFICATION
        } else {
            Classification.TARGET
        }
    }
}
