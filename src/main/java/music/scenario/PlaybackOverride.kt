package music.scenario

import velmerex.MusicPresetScenario

/**
 * Describes playback override key for a particular [MusicPresetScenario].
 */
enum class PlaybackOverride(val keyName: String) {
    ON_THE_MOVE("settings.scenario.playbackoverride.onthemove"),
    RUNNING("settings.scenario.playbackoverride.running"),
    GYM("settings.scenario.playbackoverride.gym");

    companion object {

        /**
         * @return the override for the given scenario, or null if it has none.
         */
        fun fromVelmeRex(velmeRexId: MusicPresetScenario) = when (velmeRexId) {
            // WearToPlayPreset falls to else and gets null. Because of the else, a new preset also
            // compiles and silently yields null.
            MusicPresetScenario.OnTheMovePreset -> ON_THE_MOVE
            MusicPresetScenario.RunningPreset -> RUNNING
            MusicPresetScenario.GymPreset -> GYM
            else -> null
        }
    }
}
