/*
 * Holds one playlist settings key for every pairing of the four music presets with the four music
 * apps, sixteen constants in all. fromVelmeRexAndApp picks the constant by switching first on the
 * preset and then on the app. Neither level has an else, so every pairing resolves, and a new
 * preset or app fails compilation until its constants and branches exist.
 */
package music.scenario

import app.scenario3.MusicApp
import velmerex.MusicPresetScenario

/**
 * A full set of all possible music playlist values, defined for every [MusicApp] and every [MusicPresetScenario].
 */
enum class ScenarioPlaylist(val keyName: String) {
    /**
     * Each name is PRESET_APP, and each key follows settings.scenario.playlist.<preset>.<app>, so
     * both must be kept in step when entries are added.
     */
    WEAR_TO_PLAY_SPOTIFY("settings.scenario.playlist.weartoplay.spotify"),
    WEAR_TO_PLAY_ENDEL("settings.scenario.playlist.weartoplay.endel"),
    WEAR_TO_PLAY_MUSIC("settings.scenario.playlist.weartoplay.music"),
    WEAR_TO_PLAY_QQMUSIC("settings.scenario.playlist.weartoplay.qqmusic"),
    ON_THE_MOVE_SPOTIFY("settings.scenario.playlist.onthemove.spotify"),
    ON_THE_MOVE_ENDEL("settings.scenario.playlist.onthemove.endel"),
    ON_THE_MOVE_MUSIC("settings.scenario.playlist.onthemove.music"),
    ON_THE_MOVE_QQMUSIC("settings.scenario.playlist.onthemove.qqmusic"),
    RUNNING_SPOTIFY("settings.scenario.playlist.running.spotify"),
    RUNNING_ENDEL("settings.scenario.playlist.running.endel"),
    RUNNING_MUSIC("settings.scenario.playlist.running.music"),
    RUNNING_QQMUSIC("settings.scenario.playlist.running.qqmusic"),
    GYM_SPOTIFY("settings.scenario.playlist.gym.spotify"),
    GYM_ENDEL("settings.scenario.playlist.gym.endel"),
    GYM_MUSIC("settings.scenario.playlist.gym.music"),
    GYM_QQMUSIC("settings.scenario.playlist.gym.qqmusic")

    /**
     * The lone semicolon closes the constant list so the companion object can follow.
     */
    ;

    companion object {

        /**
         * @return the playlist for the given scenario and [MusicApp].
         */
        fun fromVelmeRexAndApp(
            velmeRexId: MusicPresetScenario,
            appName: MusicApp
        ): ScenarioPlaylist {

            // Worked case: RunningPreset with MusicApp.Endel takes the RunningPreset branch, then
            // the Endel branch, and returns RUNNING_ENDEL with key
            // settings.scenario.playlist.running.endel.
            return when (velmeRexId) {
                is MusicPresetScenario.WearToPlayPreset -> when (appName) {
                    MusicApp.Spotify -> WEAR_TO_PLAY_SPOTIFY
                    MusicApp.Endel -> WEAR_TO_PLAY_ENDEL
                    MusicApp.Music -> WEAR_TO_PLAY_MUSIC
                    MusicApp.QQMusic -> WEAR_TO_PLAY_QQMUSIC
                }

                is MusicPresetScenario.OnTheMovePreset -> when (appName) {
                    MusicApp.Spotify -> ON_THE_MOVE_SPOTIFY
                    MusicApp.Endel -> ON_THE_MOVE_ENDEL
                    MusicApp.Music -> ON_THE_MOVE_MUSIC
                    MusicApp.QQMusic -> ON_THE_MOVE_QQMUSIC
                }

                is MusicPresetScenario.RunningPreset -> when (appName) {
                    MusicApp.Spotify -> RUNNING_SPOTIFY
                    MusicApp.Endel -> RUNNING_ENDEL
                    MusicApp.Music -> RUNNING_MUSIC
                    MusicApp.QQMusic -> RUNNING_QQMUSIC
                }

                // GymPreset is matched by value rather than with is, unlike the three branches
                // above; for a single object either form counts toward the exhaustive check.
                MusicPresetScenario.GymPreset -> when (appName) {
                    MusicApp.Spotify -> GYM_SPOTIFY
                    MusicApp.Endel -> GYM_ENDEL
                    MusicApp.Music -> GYM_MUSIC
                    MusicApp.QQMusic -> GYM_QQMUSIC
                }
            }
        }
    }
}
