/*
 * Lets code outside injection pull bindings from the global Koin container through
 * KoinComponent.get. Each method only resolves a type. Methods named create or provide return the
 * shared singleton rather than a new object, except for the two noted below. Every call needs Koin
 * to be started with the module that binds the type. Without it, get throws.
 */
package app.config.builder

import app.config.SettingsReader
import app.connection.ConnectionRepo
import app.devicestate.DeviceStateConfig
import app.devicestate.DeviceStateRepo
import app.demomode.DemoModeRepo
import app.heartbeat.HeartBeatExecutor
import app.myplace.MyPlaceRepository
import app.notification.OsNotificationRepository
import app.renritro.RenriTroRepo
import app.scenario.storage.ScenarioTimeStore
import app.sound.SoundPlugin
import app.userstatus.UserStatusManager
import app.weather.WeatherRepo
import calendar.CalendarDisabledDao
import connection.ConnectionInfoRepository
import judgment.JudgmentPublisher
import localization.LanguageUtils
import localization.Localizer
import musicapp.SystemMusicAppClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import recommendation.LastRecommendationResultRepo
import scenario.history.ScenarioHistoryStore
import settings.SettingsRepository
import velmerex.ScenarioRepository

/**
 * Hands out the process singletons that the Koin modules bind, for callers that are not
 * injected. Several names stand for the same object.
 */
class FeatureFlagsFactory : KoinComponent {
    /**
     * build and settingsReader return the same SettingsReader singleton.
     */
    fun build(): SettingsReader = get()
    fun settingsReader(): SettingsReader = get()

    /**
     * All four return one SettingsRepository instance.
     */
    fun settingsRepository(): SettingsRepository = get()
    fun createSettingsRepository(): SettingsRepository = get()
    fun createSettingsRepo(): SettingsRepository = get()
    fun provideSettingsRepo(): SettingsRepository = get()

    fun connectionInfoRepository(): ConnectionInfoRepository = get()
    fun createConnectionInfoRepository(): ConnectionInfoRepository = get()
    fun createConnectionInfoRepo(): ConnectionInfoRepository = get()

    fun renriTroRepo(): RenriTroRepo = get()
    fun createRenriTroRepo(): RenriTroRepo = get()

    fun createUserStatusManager(): UserStatusManager = get()
    fun createUserStatusRepo(): UserStatusManager = get()

    fun createScenarioHistoryStore(): ScenarioHistoryStore = get()
    fun provideScenarioStatusRepo(): ScenarioHistoryStore = get()
    fun provideScenarioSettingsRepoManager(): ScenarioRepository = get()

    fun createLocalizer(): Localizer = get()
    fun languageUtils(): LanguageUtils = get()
    fun weatherRepo(): WeatherRepo = get()
    fun systemMusicAppClient(): SystemMusicAppClient = get()
    fun myPlaceRepository(): MyPlaceRepository = get()
    fun createMyPlaceRepository(): MyPlaceRepository = get()
    fun createDemoModeRepo(): DemoModeRepo = get()
    /**
     * Despite the name, this returns the CalendarDisabledDao singleton.
     */
    fun createCalendarRepository(): CalendarDisabledDao = get()
    fun createOsNotificationRepository(): OsNotificationRepository = get()
    fun lastRecommendationResultRepo(): LastRecommendationResultRepo = get()
    fun createConnectionRepo(): ConnectionRepo = get()
    fun createJudgmentPublisher(): JudgmentPublisher = get()
    fun createHeartBeatExecutor(): HeartBeatExecutor = get()
    fun createScenarioTimeStore(): ScenarioTimeStore = get()
    /**
     * SoundPlugin is bound as a factory, so each call returns a new instance.
     */
    fun createSoundPlugin(): SoundPlugin = get()
    fun createDeviceStateRepo(): DeviceStateRepo = get()
    /**
     * Not resolved from Koin; a fresh DeviceStateConfig is made on every call.
     */
    fun createDeviceStateConfig(): DeviceStateConfig = DeviceStateConfig()
}
