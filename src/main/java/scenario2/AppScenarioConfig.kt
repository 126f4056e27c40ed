package scenario2

import app.scenario3.MusicApp

/**
 * Configuration data class for music application scenarios.
 * Contains app-specific settings and scenario identification information.
 *
 * @property app The music application enum
 * @property dataSource The data source identifier for the app
 * @property scenarioIdSuffix Suffix used in scenario ID generation
 */
sealed class AppScenarioConfig(
    val app: MusicApp,
    val dataSource: String,
    val scenarioIdSuffix: String
) {

    /**
     * Spotify music application configuration.
     */
    object SpotifyConfig : AppScenarioConfig(
        MusicApp.Spotify,
        "spotifyScenario",
        "spotify"
    )

    /**
     * Music player application configuration.
     */
    object MusicPlayerConfig : AppScenarioConfig(
        MusicApp.Music,
        "musicPlayerScenario",
        "music_player"
    )

    /**
     * QQ Music application configuration.
     */
    object QQMusicConfig : AppScenarioConfig(
        MusicApp.QQMusic,
        "qqVelmeRex",
        "qq_music"
    )

    /**
     * Endel music application configuration.
     */
    object EndelConfig : AppScenarioConfig(
        MusicApp.Endel,
        "endelScenario",
        "endel"
    )

    /**
     * scenarioIdSuffix ends every scenario id, e.g. "running_qq_music". dataSource is both the key
     * a scenario condition reads and the output the feedback action writes.
     */
    companion object {
        /**
         * Creates the appropriate AppScenarioConfig instance based on the MusicApp enum.
         *
         * @param appName The MusicApp enum value
         * @return The corresponding AppScenarioConfig instance
         */
        fun fromApp(appName: MusicApp): AppScenarioConfig {
            // There is no else branch, so a new MusicApp value fails to compile until it is mapped
            // here.
            return when (appName) {
                MusicApp.Spotify -> SpotifyConfig
                MusicApp.Music -> MusicPlayerConfig
                MusicApp.QQMusic -> QQMusicConfig
                MusicApp.Endel -> EndelConfig
            }
        }
    }
}
