/*
 * Looks up the connected device's features by the device id held in connection settings, then maps
 * that device's tap type to a localized cancel instruction. Both public methods share the same
 * lookup and differ only in which text keys they pick. A missing device id, a device the registry
 * does not know, or a tap type other than triple or long all give null instead of text.
 */
package app.notification2

import app.di.AppComponent
import app.di.inject
import connection.ConnectionInfoRepository
import device.support.DeviceRegistry
import device.support.TapType
import devicefeature.DeviceFeatures
import localization.Localizer
import localization.TextKey

/**
 * Provides device-specific instructions for cancelling OS notifications via touch gestures.
 * Returns localized text describing how to dismiss notifications or stop utterance playback.
 */
class CancelDescriptionProvider : AppComponent {
    val settings by inject<ConnectionInfoRepository>()
    val strings by inject<Localizer>()

    private fun findCancelTarget(): DeviceFeatures? {
        // Returns early when no device id is stored, so no description is offered before a device
        // is known.
        val deviceId = settings.deviceInfo.deviceId ?: return null
        return DeviceRegistry.findDevice(deviceId)
    }

    fun getNotificationCancelDescription(): String? {
        // The safe call sends a device that was not found into the else branch, which also returns
        // null.
        return when (findCancelTarget()?.linkType) {
            TapType.TRIPLE -> strings.localize(TextKey.OS_NOTIFICATION_CANCEL_DESCRIPTION_NOTIFICATION_TRIPLE_TAP)
            TapType.LONG -> strings.localize(TextKey.OS_NOTIFICATION_CANCEL_DESCRIPTION_NOTIFICATION_LONG_TAP)
            else -> null
        }
    }

    fun getUtteranceCancelDescription(): String? {
        return when (findCancelTarget()?.linkType) {
            TapType.TRIPLE -> strings.localize(TextKey.OS_NOTIFICATION_CANCEL_DESCRIPTION_UTTERANCE_TRIPLE_TAP)
            TapType.LONG -> strings.localize(TextKey.OS_NOTIFICATION_CANCEL_DESCRIPTION_UTTERANCE_LONG_TAP)
            else -> null
        }
    }
}
