/*
 * Reads and writes music preset scenario settings in StorageAccess, with keys derived from the
 * scenario and, for playlists, also from the app. Each getter falls back to scenarioId's
 * defaultSettings when nothing is stored. Playlist settings are stored as JSON strings. The
 * playlist state is read through a VelmeRexStore built for the same scenario.
 */
package app.playlist

import app.log.Logger
import app.scenario2.VelmeRexStore
import app.scenario2.ScenarioController
import app.scenario3.MusicApp
import app.scenario3.ScenarioRegistry
import app.settings.ScenarioAppNameKey
import app.storage.StorageAccess
import music.scenario.PlaybackOverride
import music.scenario.ScenarioPlaylist
import velmerex.MusicItemInfo
import velmerex.MusicPresetScenario
import velmerex.OnOff
import velmerex.PlaylistSetting

class MusicSettingsImpl(
    velmeRexId: MusicPresetScenario,
) : ScenarioController(velmeRexId), MusicSettings {
    override val scenarioId: MusicPresetScenario = velmeRexId

    /**
     * This is used only by getPlaylistState.
     */
    private val helper = VelmeRexStore(velmeRexId)

    private fun validatePlaylistSetting(
        appName: MusicApp,
        playlistSetting: PlaylistSetting,
    ) {
        if (appName == MusicApp.Spotify && playlistSetting is PlaylistSetting.SpotifySetting) return
        if (appName == MusicApp.Endel && playlistSetting is PlaylistSetting.EndelSetting) return
        if (appName == MusicApp.Music && playlistSetting is PlaylistSetting.MusicSetting) return
        if (appName == MusicApp.QQMusic && playlistSetting is PlaylistSetting.QQMusicSetting) return
        // A mismatch is only logged; savePlaylistSetting still stores the setting afterwards.
        Logger.error {
            "invalid playlist set. appName=$appName, playlistSetting=$playlistSetting"
        }
    }

    override var appName: MusicApp
        get() {
            val preference = ScenarioAppNameKey.fromScenarioName(scenarioId.name)
            val defaultValue = scenarioId.defaultSettings.appName()
            // If the key is missing, the default app's value is returned as the stored string.
            val appString = StorageAccess.getString(preference.keyName, defaultValue.value)
            val app = appString?.let {
                ScenarioRegistry.findApp(appString)
            } ?: defaultValue
            return app
        }
        set(value) {
            val preference = ScenarioAppNameKey.fromScenarioName(scenarioId.name)
            StorageAccess.putString(preference.keyName, value.value)
        }

    override fun savePlaylistSetting(
        appName: MusicApp,
        playlistSetting: PlaylistSetting,
    ) {
        // The key depends on both the scenario and the app, so each app keeps its own playlist for
        // the same scenario.
        val playlistKey = ScenarioPlaylist.fromVelmeRexAndApp(scenarioId, appName).keyName
        validatePlaylistSetting(appName, playlistSetting)
        val playlistSettingJson = playlistSetting.toJsonString()
        StorageAccess.putString(playlistKey, playlistSettingJson)
    }

    override fun getPlaylistSetting(appName: MusicApp): PlaylistSetting {
        val playlistKey = ScenarioPlaylist.fromVelmeRexAndApp(scenarioId, appName).keyName
        // Null when nothing has been saved, so the defaults below are used.
        val playlistSettingJson = StorageAccess.getString(playlistKey, null)
        val playlistSetting = playlistSettingJson?.let { json ->
            PlaylistSetting.fromJsonString(json)
        }
        // Each MusicApp has its own default playlist in the scenario's defaultSettings.
        return playlistSetting ?: when (appName) {
            MusicApp.Spotify -> scenarioId.defaultSettings.playlistSettings.spotify
            MusicApp.Endel -> scenarioId.defaultSettings.playlistSettings.endel
            MusicApp.Music -> scenarioId.defaultSettings.playlistSettings.music
            MusicApp.QQMusic -> scenarioId.defaultSettings.playlistSettings.qqMusic
        }
    }

    override fun getEnabledStatus(): OnOff {
        // When there is no override key for this scenario, the result is FALSE whatever the
        // default says.
        val override = PlaybackOverride.fromVelmeRex(scenarioId)
        val defaultEnableState = scenarioId.defaultSettings.mediaPlaybackOverrideEnabled
        val applySignal = override?.let {
            StorageAccess.getBoolean(override.keyName, defaultEnableState.value)
        }
        return when (applySignal) {
            true -> OnOff.TRUE
            false -> OnOff.FALSE
            null -> OnOff.FALSE
        }
    }

    override fun setEnabled(enabled: OnOff) {
        val override = PlaybackOverride.fromVelmeRex(scenarioId)
        // When there is no override key, the call stores nothing, and getEnabledStatus keeps
        // returning FALSE.
        override?.let {
            StorageAccess.putBoolean(override.keyName, OnOff.toBoolean(enabled))
        }
    }

    override fun getPlaylistState(): MusicItemInfo? {
        return helper.getVelmeRex()
    }
}
