/*
 * Maps every scenario, the four music presets and the time signal one, to a condition-area
 * settings key held in keyName. fromVelmeRex accepts the wider Scenario type, so it needs a case
 * for TimeSignalScenario too.
 */
package music.scenario

import velmerex.MusicPresetScenario
import velmerex.Scenario
import velmerex.TimeSignalScenario

/**
 * Describes condition areas of scenarios.
 */
enum class ScenarioArea(val keyName: String) {
    WEAR_TO_PLAY("settings.scenario.condition.area.weartoplay"),
    ON_THE_MOVE("settings.scenario.condition.area.onthemove"),
    RUNNING("settings.scenario.condition.area.running"),
    GYM("settings.scenario.condition.area.gym"),
    TIME_SIGNAL("settings.scenario.condition.area.timesignal")

    ;

    companion object {

        /**
         * @return the area for the given scenario.
         */
        fun fromVelmeRex(velmeRexId: Scenario): ScenarioArea = when (velmeRexId) {
            MusicPresetScenario.WearToPlayPreset -> WEAR_TO_PLAY
            MusicPresetScenario.OnTheMovePreset -> ON_THE_MOVE
            MusicPresetScenario.RunningPreset -> RUNNING
            // Case order does not matter here, because each branch matches one distinct scenario.
            TimeSignalScenario -> TIME_SIGNAL
            MusicPresetScenario.GymPreset -> GYM
        }
    }
}
