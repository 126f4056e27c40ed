/*
 * Builds the running preset scenario, triggered by the activity engine's IS_RUNNING event, that
 * starts the preset's music through a notification. The RunningPreset settings are created once
 * from the injected repository and passed to both builders. build() yields the standard scenario.
 * getScenario() derives an override-enabled, prompting copy of it. When AppSupportChecker rejects
 * the app, both yield null.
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
 * This class is responsible to create [Scenario] for Running preset.
 */
class RunningScenario : ScenarioSource, KoinComponent {

    private val repo: ScenarioRepository by inject()

    /**
     * This initializer touches the lazy repo delegate, so injection happens at construction; every
     * later call reuses these same settings.
     */
    private val settingsRepo: MusicSettings = repo.createDefaultScenarioState(MusicPresetScenario.RunningPreset)

    companion object {
        private val DEFAULT_TRIGGER = Trigger(
            EventConstants.ACTIVITY_ENGINE.value,
            ActivityTrigger.IS_RUNNING.value
        )

        // The getter hands out the identical Trigger object that the scenarios carry.
        val defaultTrigger: Trigger
            get() {
                return DEFAULT_TRIGGER
            }
    }

    private fun createScenario(scenarioSettingsRepo: MusicSettings): Scenario? {
        val appConfig = AppScenarioConfig.fromApp(scenarioSettingsRepo.appName)
        // For example, Spotify in a restricted region is rejected here, and no scenario is
        // produced.
        if (!AppSupportChecker.isSupported(appConfig.app)) return null
        // The suffix comes from the app's config, for example running_qq_music for QQMusic.
        val scenarioId = "running_${appConfig.scenarioIdSuffix}"
        // All four conditions are listed, including MEDIA_PLAYING off and DEMO_MODE off. The app's
        // data source must still read unknown, the value the notification's action replaces with
        // executed for 300000 ms.
        return Scenario(
            scenarioConfig = ScenarioConfig("Running", appConfig.app),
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
                scenarioSettingsRepo,
                "wear_move.mp3"
            )
        )
    }

    // Same scenario, but it asks before overriding media that is already playing.
    private fun createUpdatedScenario(scenarioSettingsRepo: MusicSettings): Scenario? {
        // Building on createScenario means this variant shares the same support check, and it is
        // null whenever the base is null.
        val base = createScenario(scenarioSettingsRepo) ?: return null
        val appConfig = AppScenarioConfig.fromApp(scenarioSettingsRepo.appName)
        // Only the conditions, the override flag and the notification change. Dropping
        // MEDIA_PLAYING lets this variant trigger during playback, relying on the Yes/No/Cancel
        // prompt.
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
                scenarioSettingsRepo,
                "wear_move.mp3"
            )
        )
    }

    override fun getScenario(): Scenario? = createUpdatedScenario(settingsRepo)
    override fun build(): Scenario? = createScenario(settingsRepo)
}
