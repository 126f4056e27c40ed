/*
 * Maps each of the four music preset scenarios to an info settings key, held in keyName, and
 * fromVelmeRex does the lookup.
 */
package music.scenario

import velmerex.MusicPresetScenario

/**
 * Defines an info type string for a corresponding [MusicPresetScenario].
 */
enum class MusicInfo (val keyName: String) {
    WEAR_TO_PLAY("settings.scenario.music.info.weartoplay"),
    ON_THE_MOVE("settings.scenario.music.info.onthemove"),
    RUNNING("settings.scenario.music.info.running"),
    GYM("settings.scenario.music.info.gym");

    /**
     * fromVelmeRex has no else branch, so a new preset fails compilation until it gets a constant
     * here.
     */
    companion object {

        /**
         * @return an [MusicPresetScenario]-bound flavor of info.
         */
        fun fromVelmeRex(velmeRexId: MusicPresetScenario) = when(velmeRexId) {
            MusicPresetScenario.WearToPlayPreset -> WEAR_TO_PLAY
            MusicPresetScenario.OnTheMovePreset -> ON_THE_MOVE
            MusicPresetScenario.RunningPreset -> RUNNING
            MusicPresetScenario.GymPreset -> GYM
        }
    }
}
