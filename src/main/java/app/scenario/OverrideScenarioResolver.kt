/*
 * Picks a localized override text for the connected device's tap type, but only while the stored
 * media playback override count is below 3. It reads the device address from the connection info,
 * looks up that device's features, and maps its link type to a text key.
 */
package app.scenario

import connection.ConnectionInfoRepository
import device.support.DeviceRegistry
import device.support.TapType
import devicefeature.DeviceFeatures
import localization.Localizer
import localization.TextKey
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import scenario.history.ScenarioHistoryStore

object OverrideScenarioResolver: KoinComponent {

    private val connectionInfoRepo: ConnectionInfoRepository by inject()
    private val overrideRepo: Localizer by inject()
    private val scenarioStatusRepo: ScenarioHistoryStore by inject()

    /**
     * Returns null when no device address is connected; otherwise it returns whatever the registry
     * lookup yields for that address.
     */
    private fun loadTapSetting(): DeviceFeatures? {
        val deviceAddress = connectionInfoRepo.connectionInfo.deviceAddress
        return if (deviceAddress != null)
            DeviceRegistry.findDevice(deviceAddress)
        else
            null
    }

    fun resolveOverrideScenario(): String? {
        // 2回までは大丈夫
        return if (scenarioStatusRepo.getMediaPlaybackOverrideCount() < 3) {
            // With no device, the safe call yields null and falls to the else branch, so only
            // TRIPLE and LONG produce a text.
            when (loadTapSetting()?.linkType) {
                TapType.TRIPLE -> overrideRepo.localize(TextKey.SCENARIO_OVERRIDE_ON_TRIPLE_TAP)
                TapType.LONG -> overrideRepo.localize(TextKey.SCENARIO_OVERRIDE_ON_LONG_TAP)
                else -> null
            }
        } else {
            null
        }
    }
}
