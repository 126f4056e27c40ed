/*
 * Maps a scenario name to the key of that scenario's available-time setting. This covers the four
 * music presets and the time-signal scenario. Any unknown name throws rather than returning a
 * default.
 */
package app.settings

import velmerex.MusicPresetScenario
import velmerex.TimeSignalScenario

enum class ScenarioAvailableTimeKey(
    val keyName: String,
) {
    WEAR_TO_PLAY("settings.scenario.availabletime.weartoplay"),

    /**
     * The key string ends in aftercall, not onthemove; the constant name and its stored string are
     * independent.
     */
    ON_THE_MOVE("settings.scenario.availabletime.aftercall"),

    TIME_SIGNAL("settings.scenario.availabletime.timesignal"),

    /**
     * Likewise, RUNNING's key ends in afterwork rather than running.
     */
    RUNNING("settings.scenario.availabletime.afterwork"),

    GYM("settings.scenario.availabletime.gym"),
    ;

    companion object {
        /**
         * For example, TimeSignalScenario.name gives TIME_SIGNAL with key
         * settings.scenario.availabletime.timesignal. A name matching none of the five throws
         * IllegalArgumentException.
         */
        fun fromScenarioName(scenarioName: String): ScenarioAvailableTimeKey =
            when (scenarioName) {
                MusicPresetScenario.WearToPlayPreset.name -> WEAR_TO_PLAY
                MusicPresetScenario.OnTheMovePreset.name -> ON_THE_MOVE
                MusicPresetScenario.RunningPreset.name -> RUNNING
                MusicPresetScenario.GymPreset.name -> GYM
                TimeSignalScenario.name -> TIME_SIGNAL
                else -> throw IllegalArgumentException("scenarioName=$scenarioName is invalid.")
            }

        /**
         * Alias that returns exactly what fromScenarioName returns and throws in the same cases.
         */
        fun forScenario(scenarioName: String): ScenarioAvailableTimeKey = fromScenarioName(scenarioName)
    }
}
