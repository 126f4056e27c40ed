package scenario2

import activity.ScenarioNotification
import app.log.Logger
import app.playlist.MusicSettings
import app.scenario.OverrideScenarioResolver
import velmerex.MusicPresetScenario
import velmerex.PlaylistSetting.EndelSetting
import velmerex.PlaylistSetting.EndelSetting.FocusSetting as EndelFocusSetting
import velmerex.PlaylistSetting.EndelSetting.RecommendationSetting as EndelRecommendationSetting
import velmerex.PlaylistSetting.EndelSetting.RelaxSetting as EndelRelaxSetting
import velmerex.PlaylistSetting.EndelSetting.EndelResumeSetting
import velmerex.PlaylistSetting.MusicSetting
import velmerex.PlaylistSetting.MusicSetting.MusicResumeSetting
import velmerex.PlaylistSetting.QQMusicSetting
import velmerex.PlaylistSetting.SpotifySetting
import velmerex.PlaylistSetting.SpotifySetting.SpotifyRecommendationSetting
import velmerex.PlaylistSetting.SpotifySetting.SpotifyResumeSetting
import scenario.action.Action
import scenario.action.ActionCallback
import scenario.action.ActionCallbackKind
import scenario.action.AudioAction.MediaPlaybackOverrideYesNoCancelAction
import scenario.action.AudioAction.MusicInteractionAction
import scenario.action.CommandAction.CustomPlaybackCommandAction
import scenario.action.CommandAction.PlaybackCommandAction
import scenario.action.MusicAction
import scenario.action.OutputContext
import scenario.action.PlaybackCommandActionKind

/**
 * Factory class to create ScenarioNotification instances with appropriate actions
 * based on the music scenario settings and app configurations.
 */
object ScenarioNotificationFactory {

    /**
     * Creates a ScenarioNotification with specified audio feedback.
     * Used for general scenario notifications that provide immediate audio feedback.
     *
     * @param scenarioSettingsRepo The music settings containing app and playlist configurations
     * @param feedbackSound The audio feedback sound to play
     * @return Configured ScenarioNotification instance
     */
    fun createNotification(scenarioSettingsRepo: MusicSettings, feedbackSound: String?): ScenarioNotification {
        // These values match createNotificationWithPrompt, so keep the two in step. timeoutMillis
        // 300000L is 5 minutes, equal to the output lifetime in buildFeedbackAction.
        return ScenarioNotification(
            priority = 2,
            timeToLiveMs = 30000,
            appId = null,
            notificationId = "musicNotification",
            effectiveTimeMs = 300000L,
            maxExecutionCountPerDay = null,
            action = buildFeedbackAction(scenarioSettingsRepo, feedbackSound)
        )
    }

    /**
     * Creates a ScenarioNotification with interactive Yes/No/Cancel prompt.
     * Used for scenarios where user interaction is required before action execution.
     *
     * @param scenarioSettingsRepo The music settings containing app and playlist configurations
     * @param feedbackSound The audio prompt sound to play
     * @return Configured ScenarioNotification instance with interactive prompt
     */
    fun createNotificationWithPrompt(scenarioSettingsRepo: MusicSettings, feedbackSound: String): ScenarioNotification {
        return ScenarioNotification(
            priority = 2,
            timeToLiveMs = 30000,
            appId = null,
            notificationId = "musicNotification",
            effectiveTimeMs = 300000L,
            maxExecutionCountPerDay = null,
            action = buildYesNoCancelAction(scenarioSettingsRepo, feedbackSound)
        )
    }

    /**
     * Builds a MusicInteractionAction for immediate audio feedback without user prompt.
     * The action will execute the configured music setting and provide completion feedback.
     *
     * @param scenarioSettingsRepo The music settings containing app configurations
     * @param feedbackSound The audio feedback sound to play
     * @return Configured MusicInteractionAction instance
     */
    private fun buildFeedbackAction(scenarioSettingsRepo: MusicSettings, feedbackSound: String?): Action {
        // Derived from the same appName as in the calling scenario, so the output lands on the
        // data source that scenario's condition reads.
        val appConfig = AppScenarioConfig.fromApp(scenarioSettingsRepo.appName)

        // The output writes "executed" for 300000 ms (5 minutes), which fails the scenarios'
        // "unknown" condition for that window. The postAction may be null, since
        // resolveResponseAction returns Action?.
        return MusicInteractionAction(
            feedbackSound = feedbackSound,
            outputContexts = listOf(
                OutputContext(
                    dataSource = appConfig.dataSource,
                    conditionValue = "executed",
                    effectiveTimeMs = 300000L
                )
            ),
            callbacks = listOf(
                ActionCallback(
                    kind = ActionCallbackKind.MUSIC_INTERACTION_COMPLETE,
                    action = resolveResponseAction(scenarioSettingsRepo)
                )
            )
        )
    }

    /**
     * Builds a MediaPlaybackOverrideYesNoCancelAction for interactive user prompts.
     * Creates branching actions for the Yes and Timeout responses.
     *
     * @param scenarioSettingsRepo The music settings containing app configurations
     * @param feedbackSound The audio prompt sound to play
     * @return Configured MediaPlaybackOverrideYesNoCancelAction instance
     */
    private fun buildYesNoCancelAction(scenarioSettingsRepo: MusicSettings, feedbackSound: String): Action {
        // Resolved on every call, so each notification captures the override scenario current at
        // build time.
        val overrideScenario = OverrideScenarioResolver.resolveOverrideScenario()
        // Yes and timeout both run the feedback action with a null sound, so the prompt sound is
        // not played again. A timeout proceeds as if confirmed.
        val yesAction = ActionCallback(
            kind = ActionCallbackKind.YES_NO_CANCEL_RESULT_YES,
            action = buildFeedbackAction(scenarioSettingsRepo, null)
        )

        val timeoutAction = ActionCallback(
            kind = ActionCallbackKind.YES_NO_CANCEL_RESULT_TIMEOUT,
            action = buildFeedbackAction(scenarioSettingsRepo, null)
        )

        // Only these two results have callbacks, so a No or Cancel answer starts no playback from
        // here.
        return MediaPlaybackOverrideYesNoCancelAction(
            utterance = overrideScenario,
            feedbackSound = feedbackSound,
            callbacks = listOf(yesAction, timeoutAction)
        )
    }

    /**
     * Resolves the appropriate action to execute based on the music app and user preferences.
     * Maps different music apps and their settings to corresponding action commands.
     *
     * @param scenarioSettingsRepo The music settings containing app and playlist configurations
     * @return Action to be executed
     */
    private fun resolveResponseAction(scenarioSettingsRepo: MusicSettings): Action? {
        // Only the Endel recommendation branch uses the preset.
        val preset = scenarioSettingsRepo.scenarioId
        // Looked up for the settings' current app. The branches below name each setting subtype,
        // so a new subtype must be mapped here.
        val playlist = scenarioSettingsRepo.getPlaylistSetting(scenarioSettingsRepo.appName)

        return when (playlist) {
            is SpotifySetting -> {
                // Resume and recommendation send the same command.
                when (playlist) {
                    is SpotifyResumeSetting -> {
                        CustomPlaybackCommandAction("0x0001", "")
                    }

                    is SpotifyRecommendationSetting -> {
                        CustomPlaybackCommandAction("0x0001", "")
                    }
                }
            }

            is EndelSetting -> {
                when (playlist) {
                    EndelFocusSetting ->
                        PlaybackCommandAction(
                            kind = PlaybackCommandActionKind.PLAYBACK_ONESHOT,
                            targetQuickAccessServiceId = "0x0002",
                            targetAppId = "0x00e1",
                            actionData = "0x01"
                        )

                    EndelRelaxSetting ->
                        PlaybackCommandAction(
                            kind = PlaybackCommandActionKind.PLAYBACK_ONESHOT,
                            targetQuickAccessServiceId = "0x0002",
                            targetAppId = "0x00e1",
                            actionData = "0x02"
                        )

                    // Running, Gym and WearToPlay reuse Focus's paramId "0x01". OnTheMove reuses
                    // Relax's "0x02".
                    EndelRecommendationSetting -> {
                        // Every preset is listed, so adding one to MusicPresetScenario requires a
                        // branch here.
                        when (preset) {
                            MusicPresetScenario.RunningPreset, MusicPresetScenario.GymPreset ->
                                PlaybackCommandAction(
                                    kind = PlaybackCommandActionKind.PLAYBACK_ONESHOT,
                                    targetQuickAccessServiceId = "0x0002",
                                    targetAppId = "0x00e1",
                                    actionData = "0x01"
                                )

                            MusicPresetScenario.OnTheMovePreset ->
                                PlaybackCommandAction(
                                    kind = PlaybackCommandActionKind.PLAYBACK_ONESHOT,
                                    targetQuickAccessServiceId = "0x0002",
                                    targetAppId = "0x00e1",
                                    actionData = "0x02"
                                )

                            MusicPresetScenario.WearToPlayPreset ->
                                PlaybackCommandAction(
                                    kind = PlaybackCommandActionKind.PLAYBACK_ONESHOT,
                                    targetQuickAccessServiceId = "0x0002",
                                    targetAppId = "0x00e1",
                                    actionData = "0x01"
                                )
                        }
                    }

                    EndelResumeSetting ->
                        PlaybackCommandAction(
                            kind = PlaybackCommandActionKind.PLAYBACK_ONESHOT,
                            targetQuickAccessServiceId = "0x0002",
                            targetAppId = "0x00e1",
                            actionData = "0x00"
                        )
                }
            }

            is MusicSetting -> {
                when (playlist) {
                    is MusicResumeSetting -> MusicAction.StopAction
                    else -> {
                        // Fall back to StopAction if MusicItemInfo does not exist
                        val musicItemInfo = scenarioSettingsRepo.getPlaylistState()
                        // Either way this path returns an action, never null.
                        if (musicItemInfo != null) {
                            MusicAction.PlayAction(musicItemInfo)
                        } else {
                            Logger.logAlways("MusicItemInfo is not exist. Return Resume")
                            MusicAction.StopAction
                        }
                    }
                }
            }

            is QQMusicSetting -> {
                // Every QQMusic setting gets the same command, because the subtype is not
                // inspected.
                PlaybackCommandAction(
                    kind = PlaybackCommandActionKind.PLAYBACK_ONESHOT,
                    targetQuickAccessServiceId = "0x0007",
                    targetAppId = "0x0107",
                    actionData = "0x00"
                )
            }
        }
    }
}
