/*
 * Builds the on-the-move preset scenario, which fires when the activity engine reports
 * START_TO_MOVE and plays the preset's configured music. Settings for OnTheMovePreset are taken
 * from the injected repository once, when the object is created. build() gives the base scenario.
 * getScenario() copies it with playback override enabled and a prompting notification. An
 * unsupported app makes both return null.
 */
package scenario2

import activity.Condition
import activity.Scenario
import activity.ScenarioConfig
import activity.Trigger
import app.playlist.MusicSettings
import app.scenario.ScenarioSource
import app.scenario4.EventConstants
import velmerex.MusicPresetScenario
import velmerex.ScenarioRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import plugin2.ActivityTrigger

/**
 * The class to create [Scenario] for OnTheMovePreset.
 */
class OnTheMoveScenario : ScenarioSource, KoinComponent {
    private val repo: ScenarioRepository by inject()
    /**
     * Reading repo here triggers its lazy Koin injection during construction. The settings fetched
     * are fixed for the life of this object.
     */
    private val settingsRepo: MusicSettings =
        repo.createDefaultScenarioState(MusicPresetScenario.OnTheMovePreset)

    companion object {
        private val DEFAULT_TRIGGER = Trigger(
            EventConstants.ACTIVITY_ENGINE.value,
            ActivityTrigger.START_TO_MOVE.value
        )
        // Exposes the trigger instance that the scenarios built here use.
        fun getDefaultTrigger(): Trigger {
            return DEFAULT_TRIGGER
        }
    }

    private fun createScenario(scenarioSettingsRepo: MusicSettings): Scenario? {
        val appConfig = AppScenarioConfig.fromApp(scenarioSettingsRepo.appName)
        // Endel is refused only in a restricted region on a platform whose name contains Android;
        // Spotify is refused in any restricted region.
        if (!AppSupportChecker.isSupported(appConfig.app)) return null
        // For example, Endel gives on_the_move_endel and Music gives on_the_move_music_player.
        val scenarioId = "on_the_move_${appConfig.scenarioIdSuffix}"
        // The data-source condition expects unknown, while the notification's feedback action
        // writes executed to that same source for 300000 ms.
        return Scenario(
            scenarioConfig = ScenarioConfig("OnTheMove", appConfig.app),
            trigger = DEFAULT_TRIGGER,
            conditions = listOf(
                Condition(EventConstants.MEDIA_PLAYING.value, listOf("off")),
                Condition(appConfig.dataSource, listOf("unknown")),
                Condition(
                    EventConstants.JUST_AFTER_LONG_MEDIA_PLAYING.value,
                    listOf("off")
                ),
                Condition(EventConstants.DEMO_MODE.value, listOf("off"))
            ),
            scenarioId = scenarioId,
            notification = ScenarioNotificationFactory.createNotification(
                scenarioSettingsRepo, "wear_move.mp3"
            )
        )
    }

    // Same scenario, but it asks before overriding media that is already playing.
    private fun createUpdatedScenario(scenarioSettingsRepo: MusicSettings): Scenario? {
        // The base is built first so the support check and scenario ID are not duplicated. Null
        // propagates for unsupported apps.
        val base = createScenario(scenarioSettingsRepo) ?: return null
        val appConfig = AppScenarioConfig.fromApp(scenarioSettingsRepo.appName)
        // Without the MEDIA_PLAYING condition, this variant may fire during playback. The
        // wear_move.mp3 sound becomes the prompt, and the Yes and timeout branches run the
        // feedback action without a sound.
        return base.copy(
            scenarioConfig = base.scenarioConfig.copy(isMediaPlaybackOverrideEnabled = true),
            conditions = listOf(
                Condition(appConfig.dataSource, listOf("unknown")),
                Condition(
                    EventConstants.JUST_AFTER_LONG_MEDIA_PLAYING.value,
                    listOf("off")
                ),
                Condition(EventConstants.DEMO_MODE.value, listOf("off"))
            ),
            notification = ScenarioNotificationFactory.createNotificationWithPrompt(
                scenarioSettingsRepo, "wear_move.mp3"
            )
        )
    }

    override fun getScenario(): Scenario? = createUpdatedScenario(settingsRepo)
    override fun build(): Scenario? = createScenario(settingsRepo)
}
