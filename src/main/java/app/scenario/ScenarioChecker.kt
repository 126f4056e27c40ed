/*
 * Decides whether a scenario may run, and whether it is still the active one. checkConditions
 * first matches each condition against live trigger values, falling back to stored data and then
 * to "unknown". Only if all of those match does it check the scenario's required music app.
 * isScenarioNotActive compares the requested scenario with the last recorded one, and
 * isMediaPlayingOn spots a default-on music preset blocked only by media currently playing.
 */
package app.scenario

import activity.Condition
import activity.Scenario
import app.playlist.MusicSettings
import app.log.LogLevel
import app.log.Logger
import app.scenario3.MusicApp
import connection.ConnectionInfoRepository
import datetime2.DateTimeUtils
import externalapp.ExternalAppUtil
import app.scenario4.EventConstants
import musicapp.MusicAppStatus
import musicapp.SystemMusicAppClient
import velmerex.MusicPresetScenario
import velmerex.OnOff
import velmerex.Scenario as ScenarioId
import velmerex.ScenarioRepository
import scenario.history.ScenarioHistoryStore
import scenario5.DataSourceStore
import scenario5.TriggerManager

object ScenarioChecker {

    /**
     * A scenario with no conditions matches. Otherwise each condition must pass, and the first
     * mismatch returns false at once.
     */
    private fun matchesDataSources(scenario: Scenario,
                                   inputDataAggregator: TriggerManager,
                                   scenarioContextRepository: DataSourceStore,
                                   dateTimeUtil: DateTimeUtils,
                                   scenarioSettingsManager: ScenarioRepository
    ): Boolean {
        scenario.conditions.forEach { condition ->
            val currentValue = inputDataAggregator.getCondition(condition.dataSource)
            if (currentValue != null) {
                if (!condition.conditionValues.contains(currentValue)) {
                    Logger.write(LogLevel.Verbose, "dataSource=${condition.dataSource} is mismatch value. currentValue=$currentValue expectedValues=${condition.conditionValues}")
                    return false
                }
            } else {
                // Stored data is looked up at the current instant, and is used only when the
                // trigger manager has no live value for this source.
                val dataSource = scenarioContextRepository.findData(condition.dataSource, dateTimeUtil.currentInstant())
                if (dataSource != null) {
                    val scenarioConfig = ScenarioId.findByName(scenario.scenarioConfig.scenarioName)
                    val scenarioState = if (scenarioConfig != null) {
                        scenarioSettingsManager.createScenarioState(scenarioConfig)
                    } else {
                        null
                    }
                    // When the scenario's built state is MusicSettings with its enabled status on,
                    // any stored value is accepted for this condition.
                    val shouldMusicOff = scenarioState is MusicSettings && OnOff.toBoolean(scenarioState.getEnabledStatus())
                    if (!(shouldMusicOff || condition.conditionValues.contains(dataSource.value_))) {
                        Logger.write(LogLevel.Verbose, "dataSource=${condition.dataSource} is mismatch value. currentValue=${dataSource.value_} expectedValues=${condition.conditionValues}")
                        return false
                    }
                } else {
                    // With neither a live nor a stored value, the condition passes only if its
                    // expected values list "unknown".
                    if (!condition.conditionValues.contains("unknown")) {
                        Logger.write(LogLevel.Verbose, "dataSource=${condition.dataSource} is mismatch value. currentValue=unknown expectedValues=${condition.conditionValues}")
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Returns false only when a named app is missing or, for Music, not AVAILABLE. Every other
     * path, including no required app, returns true.
     */
    private fun checkMusicApp(scenario: Scenario,
                              externalAppUtil: ExternalAppUtil,
                              systemMusicAppClient: SystemMusicAppClient): Boolean {
        when (scenario.scenarioConfig.requiredAppName) {
            MusicApp.Spotify -> {
                if (!externalAppUtil.isSpotifyInstalled()) {
                    Logger.write(LogLevel.Verbose, "Spotify is not installed")
                    return false
                } else {
                    Logger.write(LogLevel.Verbose, "Spotify is installed")
                }
            }
            MusicApp.Endel -> {
                if (!externalAppUtil.isEndelInstalled()) {
                    Logger.write(LogLevel.Verbose, "Endel is not installed")
                    return false
                } else {
                    Logger.write(LogLevel.Verbose, "Endel is installed")
                }
            }
            MusicApp.Music -> {
                val status = systemMusicAppClient.getStatus()
                if (status != MusicAppStatus.AVAILABLE) {
                    Logger.write(LogLevel.Verbose, "Music app is not available")
                    return false
                } else {
                    Logger.write(LogLevel.Debug, "Music app is available")
                }
            }
            MusicApp.QQMusic -> {
                if (!externalAppUtil.isQQMusicInstalled()) {
                    Logger.write(LogLevel.Verbose, "QQMusic is not installed")
                    return false
                } else {
                    Logger.write(LogLevel.Verbose, "QQMusic is installed")
                }
            }
            // No required app means there is nothing to check, so the scenario passes.
            null -> {
            }
        }
        return true
    }

    /**
     * Reports true when the last recorded scenario has a different name, or when it ran on a
     * different session id than the current device address. When there is no last scenario, both
     * of its values compare as null.
     */
    fun isScenarioNotActive(
        scenarioId: ScenarioId,
        scenarioStatusRepo: ScenarioHistoryStore,
        connectionInfoRepo: ConnectionInfoRepository
    ): Boolean {
        val scenarioNameNotTheSame = scenarioId.name != scenarioStatusRepo.lastScenario?.scenarioName
        val deviceAddressNotTheSame =
            scenarioStatusRepo.lastScenario?.bleSessionId != connectionInfoRepo.deviceAddress
        return scenarioNameNotTheSame || deviceAddressNotTheSame
    }

    /**
     * Requires both checks to pass; data sources come first.
     */
    fun checkConditions(scenario: Scenario,
                        inputDataAggregator: TriggerManager,
                        scenarioContextRepository: DataSourceStore,
                        dateTimeUtil: DateTimeUtils,
                        externalAppUtil: ExternalAppUtil,
                        systemMusicAppClient: SystemMusicAppClient,
                        scenarioSettingsManager: ScenarioRepository
    ): Boolean {
        val matches = matchesDataSources(
            scenario,
            inputDataAggregator,
            scenarioContextRepository,
            dateTimeUtil,
            scenarioSettingsManager
        )
        // Short-circuits, so the app availability checks run only after every condition has
        // matched.
        if (!matches) {
            return false
        }

        return checkMusicApp(scenario, externalAppUtil, systemMusicAppClient)
    }

    /**
     * Requires all three: a MusicPresetScenario whose default state is enabled, a scenario
     * condition equal to MEDIA_PLAYING with exactly ["off"], and a live MEDIA_PLAYING value of
     * "on".
     */
    fun isMediaPlayingOn(scenarioId: ScenarioId,
                         scenarioSettingsManager: ScenarioRepository,
                         scenario: Scenario,
                         inputDataAggregator: TriggerManager
    ): Boolean {
        val scenarioIsDefaultOn = if (scenarioId is MusicPresetScenario) {
            val defaultSettings = scenarioSettingsManager.createDefaultScenarioState(scenarioId)
            OnOff.toBoolean(defaultSettings.getEnabledStatus())
        } else {
            false
        }
        // Built here only so it can be found in the conditions list by equals.
        val mediaPlayingIsOff = Condition(EventConstants.MEDIA_PLAYING.value, listOf("off"))
        return scenarioIsDefaultOn &&
                scenario.conditions.contains(mediaPlayingIsOff) &&
                inputDataAggregator.getCondition(EventConstants.MEDIA_PLAYING.value) == "on"
    }
}
