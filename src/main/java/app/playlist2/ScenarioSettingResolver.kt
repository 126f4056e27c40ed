/*
 * Turns a stored playlist setting name into the matching PlaylistSetting for a given music app,
 * and copies a default app name between scenario states. resolve picks a per-app matcher by
 * MusicApp, and each matcher compares the string with the settingName of that app's known
 * settings. It returns the first setting whose name matches, or logs the value and returns null. A
 * name that is valid for one app still gives null when it is looked up under a different app,
 * because each matcher checks only its own app's settings.
 */
package app.playlist2

import app.log.Logger
import app.scenario3.MusicApp
import velmerex.MusicPresetScenario
import velmerex.PlaylistSetting
import velmerex.ScenarioRepository

object ScenarioSettingResolver {
    
    /**
     * Matching is plain string equality, so any difference in case or spacing falls through to the
     * logged null.
     */
    private fun resolveEndel(playlistSetting: String): PlaylistSetting? {
        return when (playlistSetting) {
            PlaylistSetting.EndelSetting.EndelResumeSetting.settingName ->
                PlaylistSetting.EndelSetting.EndelResumeSetting

            PlaylistSetting.EndelSetting.RecommendationSetting.settingName ->
                PlaylistSetting.EndelSetting.RecommendationSetting

            PlaylistSetting.EndelSetting.FocusSetting.settingName ->
                PlaylistSetting.EndelSetting.FocusSetting

            PlaylistSetting.EndelSetting.RelaxSetting.settingName ->
                PlaylistSetting.EndelSetting.RelaxSetting

            else -> {
                Logger.d("Endel.playlistSetting=$playlistSetting is invalid.")
                null
            }
        }
    }

    /**
     * Accepts the resume setting and three named-playlist settings, and if two settingName values
     * were equal, the earlier branch would win.
     */
    private fun resolveMusic(playlistSetting: String): PlaylistSetting? {
        return when (playlistSetting) {
            PlaylistSetting.MusicSetting.MusicResumeSetting.settingName ->
                PlaylistSetting.MusicSetting.MusicResumeSetting
            PlaylistSetting.MusicSetting.MusicPlaylistNameSetting.MadeForYouSetting.settingName ->
                PlaylistSetting.MusicSetting.MusicPlaylistNameSetting.MadeForYouSetting
            PlaylistSetting.MusicSetting.MusicPlaylistNameSetting.TopPlaylistsSetting.settingName ->
                PlaylistSetting.MusicSetting.MusicPlaylistNameSetting.TopPlaylistsSetting
            PlaylistSetting.MusicSetting.MusicPlaylistNameSetting.LibrarySetting.settingName ->
                PlaylistSetting.MusicSetting.MusicPlaylistNameSetting.LibrarySetting
            else -> {
                Logger.d("Music.playlistSetting=$playlistSetting is invalid.")
                null
            }
        }
    }

    /**
     * Only the resume setting is recognised for QQMusic, and any other string is logged and yields
     * null.
     */
    private fun resolveQQMusic(playlistSetting: String): PlaylistSetting? {
        return when (playlistSetting) {
            PlaylistSetting.QQMusicSetting.QQMusicResumeSetting.settingName ->
                PlaylistSetting.QQMusicSetting.QQMusicResumeSetting
            else -> {
                Logger.d("QQMusic.playlistSetting=$playlistSetting is invalid.")
                null
            }
        }
    }

    /**
     * Accepts the resume and recommendation settings, and anything else is logged and yields null.
     */
    private fun resolveSpotify(playlistSetting: String): PlaylistSetting? {
        return when (playlistSetting) {
            PlaylistSetting.SpotifySetting.SpotifyResumeSetting.settingName ->
                PlaylistSetting.SpotifySetting.SpotifyResumeSetting;
            PlaylistSetting.SpotifySetting.SpotifyRecommendationSetting.settingName ->
                PlaylistSetting.SpotifySetting.SpotifyRecommendationSetting
            else -> {
                Logger.d("Spotify.playlistSetting=$playlistSetting is invalid.")
                null
            }
        }
    }

    /**
     * This when is exhaustive over MusicApp, so a new app value will not compile until it gets a
     * branch here.
     */
    fun resolve(appName: MusicApp, playlistSetting: String): PlaylistSetting? {
        return when (appName) {
            MusicApp.Spotify -> resolveSpotify(playlistSetting)
            MusicApp.Endel -> resolveEndel(playlistSetting)
            MusicApp.Music -> resolveMusic(playlistSetting)
            MusicApp.QQMusic -> resolveQQMusic(playlistSetting)
        }
    }

    /**
     * Copies the app name from the WearToPlayPreset default state onto the default state created
     * for velmeRexId.
     */
    fun applyScenarioSetting(velmeRexId: MusicPresetScenario, scenarioSettingsRepoManager: ScenarioRepository) {
        val defaultAppName = scenarioSettingsRepoManager.createDefaultScenarioState(MusicPresetScenario.WearToPlayPreset).appName
        val currentScenario = scenarioSettingsRepoManager.createDefaultScenarioState(velmeRexId)
        currentScenario.appName = defaultAppName
    }
}
