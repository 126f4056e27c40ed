/*
 * Defines a closed set of four default music scenarios, one per activity type, each a singleton
 * object built with its own VelmeRexSettings. The base class hands presetId and settings up to
 * Scenario and returns them again as name and defaultSettings. Every preset starts disabled,
 * applies in any area at any time and uses the same resume or recommendation playlist choices. The
 * presets differ only in their activity id and in the media playback override, which is on for
 * running and gym and off for wear-to-play and on-the-move.
 */
package velmerex

import activity.ActivityType
import app.scenario3.MusicApp
import app.scenario3.ToggleState
import velmerex.PlaylistSetting.EndelSetting
import velmerex.PlaylistSetting.MusicSetting
import velmerex.PlaylistSetting.QQMusicSetting
import velmerex.PlaylistSetting.SpotifySetting
import country.CountrySelector

/**
 * Because the class is sealed, a when over MusicPresetScenario can list these four objects and
 * needs no else branch.
 */
sealed class MusicPresetScenario(
    private val presetId: String,
    private val settings: VelmeRexSettings
) :
    Scenario(presetId, settings) {

    /**
     * The appName lambda reads CountrySelector.isChina each time it is called, not when the object
     * is created, so the app (QQMusic in China, otherwise Spotify) follows the current country.
     */
    object WearToPlayPreset : MusicPresetScenario(
        presetId = ActivityType.WEAR_TO_PLAY.value,
        settings = VelmeRexSettings(
            areaCondition = AreaCondition.AlwaysArea,
            timeCondition = TimeCondition.Always,
            scenarioEnabled = ToggleState.FALSE,
            appName = { if (CountrySelector.isChina) MusicApp.QQMusic else MusicApp.Spotify },
            playlistSettings = PlaylistSettings(
                spotify = SpotifySetting.SpotifyResumeSetting,
                endel = EndelSetting.RecommendationSetting,
                music = MusicSetting.MusicResumeSetting,
                qqMusic = QQMusicSetting.QQMusicResumeSetting
            ),
            mediaPlaybackOverrideEnabled = OnOff.FALSE
        )
    )

    /**
     * Same as WearToPlayPreset except for the activity id and the playback override, which is on
     * here.
     */
    object RunningPreset : MusicPresetScenario(
        presetId = ActivityType.RUNNING.value,
        settings = VelmeRexSettings(
            areaCondition = AreaCondition.AlwaysArea,
            timeCondition = TimeCondition.Always,
            scenarioEnabled = ToggleState.FALSE,
            appName = { if (CountrySelector.isChina) MusicApp.QQMusic else MusicApp.Spotify },
            playlistSettings = PlaylistSettings(
                spotify = SpotifySetting.SpotifyResumeSetting,
                endel = EndelSetting.RecommendationSetting,
                music = MusicSetting.MusicResumeSetting,
                qqMusic = QQMusicSetting.QQMusicResumeSetting
            ),
            mediaPlaybackOverrideEnabled = OnOff.TRUE
        )
    )

    /**
     * Same as WearToPlayPreset except for the activity id.
     */
    object OnTheMovePreset : MusicPresetScenario(
        presetId = ActivityType.ON_THE_MOVE.value,
        settings = VelmeRexSettings(
            areaCondition = AreaCondition.AlwaysArea,
            timeCondition = TimeCondition.Always,
            scenarioEnabled = ToggleState.FALSE,
            appName = { if (CountrySelector.isChina) MusicApp.QQMusic else MusicApp.Spotify },
            playlistSettings = PlaylistSettings(
                spotify = SpotifySetting.SpotifyResumeSetting,
                endel = EndelSetting.RecommendationSetting,
                music = MusicSetting.MusicResumeSetting,
                qqMusic = QQMusicSetting.QQMusicResumeSetting
            ),
            mediaPlaybackOverrideEnabled = OnOff.FALSE
        )
    )

    /**
     * Same as RunningPreset, with the override on, except for the activity id.
     */
    object GymPreset : MusicPresetScenario(
        presetId = ActivityType.GYM.value,
        settings = VelmeRexSettings(
            areaCondition = AreaCondition.AlwaysArea,
            timeCondition = TimeCondition.Always,
            scenarioEnabled = ToggleState.FALSE,
            appName = { if (CountrySelector.isChina) MusicApp.QQMusic else MusicApp.Spotify },
            playlistSettings = PlaylistSettings(
                spotify = SpotifySetting.SpotifyResumeSetting,
                endel = EndelSetting.RecommendationSetting,
                music = MusicSetting.MusicResumeSetting,
                qqMusic = QQMusicSetting.QQMusicResumeSetting
            ),
            mediaPlaybackOverrideEnabled = OnOff.TRUE
        )
    )

    /**
     * The name is the activity type's value string, for example ActivityType.GYM.value for
     * GymPreset.
     */
    override val name: String get() = presetId

    /**
     * Each preset builds its own appName lambda, so no two presets' defaults compare equal, even
     * where every other field matches.
     */
    override val defaultSettings: VelmeRexSettings get() = settings
}
