/*
 * Turns headphone speech detection into a user availability: OFFLINE while speech is ACTIVE,
 * NEUTRAL otherwise. The plugin subscribes to RenriTroRepo in onStart and unsubscribes in onStop.
 * A user setting checked on each event can force NEUTRAL. Unlike the class-named plugins, its name
 * comes from PluginType, and it pulls SettingsRepository from Koin.
 */
package status.plugin

import app.renritro.RenriTroObserver
import app.renritro.RenriTroRepo
import app.log.Logger
import app.status.Availability
import app.userstatus.UserStatusManager
import settings.SettingsRepository
import domain.model.ActiveState
import domain.model.HpOverallStatus
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import plugin.BasePlugin
import plugin.PluginType

/**
 * Speech Detection Status Plugin: sets status OFFLINE while speech is detected
 * on the headphones, NEUTRAL otherwise.
 *
 * If the plugin is disabled via user config, the status is NEUTRAL.
 */
class SpeechDetectionStatusPlugin(
    userStatusManager: UserStatusManager,
    private val renriTroRepo: RenriTroRepo
) : BasePlugin(userStatusManager), KoinComponent {

    private val statusName = PluginType.SPEECH_DETECTION.pluginName

    override fun getPluginName(): String = statusName

    // current status of plugin
    override var status: Availability = Availability.UNDEFINED

    /**
     * Resolved lazily through Koin on first access, which happens on the first status event
     * handled while running.
     */
    private val settings: SettingsRepository by inject()

    private val listener = object : RenriTroObserver {
        override fun onStatusChanged(newStatus: HpOverallStatus) {
            // Events are ignored unless the base plugin reports it is running.
            if (isRunning()) {
                updateStatus(newStatus)
            }

        }
    }

    override fun onStart() {
        renriTroRepo.addObserver(listener)
    }
    override fun onStop() {
        renriTroRepo.removeObserver(listener)
        // After a restart the plugin reports UNDEFINED until the next status event arrives.
        status = Availability.UNDEFINED
    }

    private fun updateStatus(newStatus: HpOverallStatus) {


        // The setting is read on every event, so disabling it takes effect at the next status
        // update and forces NEUTRAL whatever the speech state.
        if (!settings.isSpeechStatusEnabled()) {
            Logger.debug("Plugin HpSpeechStatus disabled by user, abort processing")
            updateStatus(Availability.NEUTRAL)
            return
        }
        // Any ActiveState other than ACTIVE yields NEUTRAL.
        val isSpeechActive = (newStatus.isSpeechState == ActiveState.ACTIVE)
        val availability = if (isSpeechActive) Availability.OFFLINE else Availability.NEUTRAL
        updateStatus(availability)
    }

}
