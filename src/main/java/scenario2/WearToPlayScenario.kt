/*
 * Builds the wear-to-play preset scenario, fired on the first PUT_IN_EAR wear-state event, which
 * plays the preset's music through a feedback notification. Settings come once from the injected
 * repository. build() is the only entry point here, so no prompting or override variant exists. An
 * unsupported app gives null.
 */
package scenario2

import activity.Condition
import activity.Scenario
import activity.ScenarioConfig
import activity.Trigger
import app.playlist.MusicSettings
import app.scenario.ScenarioBuilder
import app.scenario4.EventConstants
import headphone.scenario.WearStateTrigger
import velmerex.MusicPresetScenario
import velmerex.ScenarioRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The class to create [Scenario] for WearToPlayPreset.
 */
class WearToPlayScenario : ScenarioBuilder, KoinComponent {
    private val repo: ScenarioRepository by inject()
    /**
     * Forces the lazy repo injection at construction; the settings are fixed thereafter.
     */
    private val settingsRepo: MusicSettings =
        repo.createDefaultScenarioState(MusicPresetScenario.WearToPlayPreset)

    companion object {
        private val DEFAULT_TRIGGER = Trigger(
            EventConstants.FIRST_TIME_WEAR_STATE.value,
            WearStateTrigger.PUT_IN_EAR.value
        )
        fun getDefaultTrigger(): Trigger {
            return DEFAULT_TRIGGER
        }
    }

    private fun createScenario(scenarioSettingsRepo: MusicSettings): Scenario? {
        val appConfig = AppScenarioConfig.fromApp(scenarioSettingsRepo.appName)
        // Null here means the preset's app failed the region or platform check.
        if (!AppSupportChecker.isSupported(appConfig.app)) return null
        // For example, Spotify yields wear_to_play_spotify.
        val scenarioId = "wear_to_play_${appConfig.scenarioIdSuffix}"
        // The condition list carries no DEMO_MODE entry, unlike the other presets.
        return Scenario(
            scenarioConfig = ScenarioConfig("WearToPlay", appConfig.app),
            trigger = DEFAULT_TRIGGER,
            conditions = listOf(
                Condition(EventConstants.MEDIA_PLAYING.value, listOf("off")),
                Condition(appConfig.dataSource, listOf("unknown")),
                Condition(
                    EventConstants.JUST_AFTER_LONG_MEDIA_PLAYING.value,
                    listOf("off")
                )
            ),
            scenarioId = scenarioId,
            notification = ScenarioNotificationFactory.createNotification(
                scenarioSettingsRepo, "wear_move.mp3"
            )
        )
    }

    override fun build(): Scenario? = createScenario(settingsRepo)
}
