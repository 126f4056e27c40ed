/*
 * Turns scenario config changes into a temporary availability status. The store observer forwards
 * each config that has a required app name to onScenarioTriggered. That method checks the app
 * against AppCatalog.apps and the ScenarioEventsEnabled setting, reports DND, and starts a timer
 * that later reports NEUTRAL. onStart registers the observer, so triggers only arrive after it
 * runs; onStop unregisters it and drops any pending timer.
 */
package app.scenario.plugin

import activity.ScenarioConfig
import app.config.SettingKey
import app.config.SettingsReader
import app.di.AppComponent
import app.di.inject
import app.log.Logger
import app.scenario3.AppCatalog
import app.scenario3.MusicApp
import app.status.Availability
import app.timer.PeriodicTimer
import app.timer.PeriodicTimerFactory
import app.userstatus.UserStatusManager
import velmerex.Scenario
import plugin.BasePlugin
import scenario.history.ScenarioHistoryItem
import scenario.history.ScenarioHistoryObserver
import scenario.history.ScenarioHistoryStore

class ScenarioEventsPlugin(userStatusManager: UserStatusManager, private val scenarioStatusRepo: ScenarioHistoryStore) : BasePlugin(userStatusManager), AppComponent {

    /**
     * Holds the reset timer of the latest trigger, or null when no reset is pending. A new trigger
     * replaces it, so the 10-second window restarts from the last trigger.
     */
    private var currentAlarm: PeriodicTimer? = null

    private val tag = ScenarioEventsPlugin::class.simpleName!!
    override fun getPluginName() = tag

    override var status: Availability = Availability.UNDEFINED

    /**
     * Only config changes matter here; the other callbacks do nothing. Configs whose
     * requiredAppName is null are ignored.
     */
    private val listener: ScenarioHistoryObserver = object : ScenarioHistoryObserver {
        override fun onScenarioConfigChanged(scenarioConfig: ScenarioConfig) {
            scenarioConfig.requiredAppName?.let { onScenarioTriggered(it) }
        }

        override fun onScenarioNameChanged(scenarioName: Scenario) { }

        override fun onScenarioNameListChanged(scenarioNameList: List<String>) { }

        override fun onHistoryItemChanged(scenarioHistoryItem: ScenarioHistoryItem) { }
    }

    private val featureSettings: SettingsReader by inject()

    // region Plugin lifecycle

    override fun onStart() {
        scenarioStatusRepo.addObserver(listener)
        sendStatusUpdate(Availability.NEUTRAL)  // lifecycle status
    }

    override fun onStop() {
        scenarioStatusRepo.removeObserver(listener)
        // Drops the pending timer so no reset is left scheduled after the observer is removed.
        cancelAlarm()
    }

    // endregion Plugin lifecycle

    /**
     * Stops the pending status reset timer, if any.
     */
    private fun cancelAlarm() {
        currentAlarm?.stop()
        currentAlarm = null
    }

    // status update action
    private fun sendStatusUpdate(status: Availability) {
        updateStatus(status)
        Logger.d("sendStatusUpdate, currentStatus: $status")
    }

    /**
     * Switches to DND for a fixed time when the scenario requires a supported [appName].
     */
    private fun onScenarioTriggered(appName: MusicApp) {
        Logger.d("handleScenarioTrigger. appName: $appName")

        // guards for particular app, feature enabled

        if (!isAppSupported(appName)) {
            Logger.d("Plugin does not work with app $appName, skipping processing")
            return
        }

        // feature disabled
        if (isScenarioEventsDisabled()){
            Logger.d("Plugin ScenarioEvents disabled by user, abort processing")
            return
        }

        // This is sent before the old timer is replaced, so a repeated trigger while already in
        // DND sends DND again and extends the window.
        sendStatusUpdate(Availability.DND) // status goal

        // clean previous alarm
        if (currentAlarm != null) cancelAlarm()

        // reset the status after a fixed delay
        currentAlarm = PeriodicTimerFactory.createTimer(TMP_GOAL_TIME_MS) { resetStatus() }
    }

    private fun isAppSupported(appName: MusicApp): Boolean {
        return appName in AppCatalog.apps
    }

    private fun isScenarioEventsDisabled() : Boolean {
        // The default is true, so the feature runs unless the setting is stored as false.
        return !featureSettings.getBoolean(SettingKey.ScenarioEventsEnabled, true)
    }

    // status reset action
    private fun resetStatus() {
        // Clears currentAlarm first, so a later trigger sees no pending timer.
        cancelAlarm()

        sendStatusUpdate(Availability.NEUTRAL) // status return
    }

    companion object {
        /**
         * DND lasts 10000 ms, that is 10 seconds after the most recent supported trigger.
         */
        private const val TMP_GOAL_TIME_MS = 10000L
    }
}
