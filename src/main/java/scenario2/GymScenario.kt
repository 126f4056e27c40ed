/*
 * Builds the gym preset scenario: a music notification raised on a MY_PLACE ON_ENTER event,
 * offered only when the preset's music app is supported. The injected repository supplies the
 * preset's settings once, at construction. build() returns the plain scenario. getScenario()
 * returns a variant derived from it that enables playback override and prompts before acting. Both
 * return null when the app is unsupported.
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
import myplace.MyPlaceEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * This class is responsible to create [Scenario] for Gym preset.
 */
class GymScenario : ScenarioSource, KoinComponent {

    private val repo: ScenarioRepository by inject()

    /**
     * This initializer reads the lazily injected repo, so Koin resolves ScenarioRepository while
     * the object is being constructed. The resulting settings are then shared by every later
     * build() and getScenario() call.
     */
    private val settingsRepo: MusicSettings = repo.createDefaultScenarioState(MusicPresetScenario.GymPreset)

    companion object {
        private val DEFAULT_TRIGGER =
            Trigger(EventConstants.MY_PLACE.value, MyPlaceEvent.ON_ENTER.triggerName)

        // Returns the same Trigger instance that the built scenarios use.
        val defaultTrigger: Trigger
            get() {
                return DEFAULT_TRIGGER
            }
    }

    private fun createScenario(scenarioSettingsRepo: MusicSettings): Scenario? {
        val appConfig = AppScenarioConfig.fromApp(scenarioSettingsRepo.appName)
        // AppSupportChecker decides support per app; for example, QQMusic passes only in a
        // restricted region, and Music only when the platform name contains iOS.
        if (!AppSupportChecker.isSupported(appConfig.app)) return null
        // Spotify gives gym_spotify; QQMusic gives gym_qq_music.
        val scenarioId = "gym_${appConfig.scenarioIdSuffix}"
        return Scenario(
            scenarioConfig = ScenarioConfig("Gym", appConfig.app),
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
        // Reusing createScenario keeps the support check and scenario ID in one place, and its
        // null result passes straight through.
        val base = createScenario(scenarioSettingsRepo) ?: return null
        val appConfig = AppScenarioConfig.fromApp(scenarioSettingsRepo.appName)
        // The MEDIA_PLAYING off condition is dropped here, so this variant can fire while media
        // plays; the Yes/No/Cancel prompt then asks the user first.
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
