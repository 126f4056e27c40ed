/*
 * Defines the settings of a music preset scenario: the chosen app, a playlist setting for each
 * app, an on/off state for playback override, and the current playlist state.
 */
package app.playlist

import app.scenario3.MusicApp
import velmerex.MusicItemInfo
import velmerex.MusicPresetScenario
import velmerex.OnOff
import velmerex.PlaylistSetting

interface MusicSettings : ScenarioSettingsBase {
    var appName: MusicApp

    fun savePlaylistSetting(
        appName: MusicApp,
        playlistSetting: PlaylistSetting,
    )

    fun getPlaylistSetting(appName: MusicApp): PlaylistSetting

    val scenarioId: MusicPresetScenario

    fun getEnabledStatus(): OnOff

    fun setEnabled(enabled: OnOff)

    fun getPlaylistState(): MusicItemInfo?
}
