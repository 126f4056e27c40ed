package music.scenario

import velmerex.MusicPresetScenario
import velmerex.Scenario
import velmerex.TimeSignalScenario

/**
 * Describes time conditions of scenarios.
 */
enum class TimeCondition(val keyName: String) {
    WEAR_TO_PLAY("settings.scenario.condition.time.weartoplay"),
    ON_THE_MOVE("settings.scenario.condition.time.onthemove"),
    RUNNING("settings.scenario.condition.time.running"),
    GYM("settings.scenario.condition.time.gym"),
    TIME_SIGNAL("settings.scenario.condition.time.timesignal")

    /**
     * The semicolon is required because the companion object follows the entries.
     */
    ;

    companion object {

        /**
         * @return the time condition for the given scenario.
         */
        fun fromVelmeRex(velmeRexId: Scenario): TimeCondition = when (velmeRexId) {
            // These are the same cases as ScenarioArea.fromVelmeRex. There is no else, so a
            // new Scenario subtype fails compilation until mapped.
            MusicPresetScenario.WearToPlayPreset -> WEAR_TO_PLAY
            MusicPresetScenario.OnTheMovePreset -> ON_THE_MOVE
            MusicPresetScenario.RunningPreset -> RUNNING
            TimeSignalScenario -> TIME_SIGNAL
            MusicPresetScenario.GymPreset -> GYM
        }
    }
}
