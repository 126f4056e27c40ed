/*
 * Maps a scenario name to the key of that scenario's app-name setting. This covers only the four
 * music preset scenarios.
 */
package app.settings

import velmerex.MusicPresetScenario

enum class ScenarioAppNameKey(
    val keyName: String,
) {
    WEAR_TO_PLAY("settings.scenario.appname.weartoplay"),

    ON_THE_MOVE("settings.scenario.appname.onthemove"),

    RUNNING("settings.scenario.appname.running"),

    GYM("settings.scenario.appname.gym"),
    ;

    companion object {
        /**
         * Compares against each preset's name exactly, case included. Any other string, the
         * time-signal scenario among them, throws IllegalArgumentException.
         */
        fun fromScenarioName(scenarioName: String): ScenarioAppNameKey =
            when (scenarioName) {
                MusicPresetScenario.WearToPlayPreset.name -> WEAR_TO_PLAY
                MusicPresetScenario.OnTheMovePreset.name -> ON_THE_MOVE
                MusicPresetScenario.RunningPreset.name -> RUNNING
                MusicPresetScenario.GymPreset.name -> GYM
                else -> throw IllegalArgumentException("scenarioName=$scenarioName is invalid.")
            }
    }
}
