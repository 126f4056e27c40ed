/*
 * Maps a scenario name to the key of its enabled/disabled setting, for the four music presets and
 * the time-signal scenario. Unlike the app-name and available-time lookups, an unknown name is not
 * an error here.
 */
package app.settings

import app.log.LogLevel
import app.log.Logger
import velmerex.MusicPresetScenario
import velmerex.TimeSignalScenario

enum class ScenarioEnabledKey(
    val keyName: String,
) {
    WEAR_TO_PLAY("settings.scenario.enabled.weartoplay"),

    ON_THE_MOVE("settings.scenario.enabled.onthemove"),

    RUNNING("settings.scenario.enabled.running"),

    GYM("settings.scenario.enabled.gym"),

    TIME_SIGNAL("settings.scenario.enabled.timesignal"),
    ;

    companion object {
        /**
         * Returns null for any name outside the five, after logging at Debug level. Callers must
         * therefore treat null as "this scenario has no enable switch" and not as a lookup
         * failure.
         */
        fun fromScenarioName(scenarioName: String): ScenarioEnabledKey? =
            when (scenarioName) {
                MusicPresetScenario.WearToPlayPreset.name -> WEAR_TO_PLAY
                MusicPresetScenario.OnTheMovePreset.name -> ON_THE_MOVE
                MusicPresetScenario.RunningPreset.name -> RUNNING
                MusicPresetScenario.GymPreset.name -> GYM
                TimeSignalScenario.name -> TIME_SIGNAL
                else -> {
                    Logger.log(
                        "scenarioName=$scenarioName does not support enable/disable.",
                        LogLevel.Debug,
                    )
                    null
                }
            }
    }
}
