package app.led

import app.status.Availability
import app.userstatus.UserStatusManager
import plugin.BasePlugin
import settings.SettingsRepository

/**
 * Plugin type SettingsStatus: OFFLINE while the user has set the app offline, NEUTRAL otherwise.
 * The setting is read when the plugin starts.
 */
class LedDemoPlugin(
    userStatusManager: UserStatusManager,
    private val settingsRepo: SettingsRepository
) : BasePlugin(userStatusManager) {

    private val tag = LedDemoPlugin::class.simpleName!!

    override var status: Availability = Availability.UNDEFINED

    override fun getPluginName(): String = tag

    override fun onStart() {
        updateStatus(if (settingsRepo.isOfflineMode()) Availability.OFFLINE else Availability.NEUTRAL)
    }

    override fun onStop() {
        status = Availability.UNDEFINED
    }
}
