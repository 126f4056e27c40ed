/*
 * Checks the rules that decide whether a scenario applies. ScenarioChecker tests a Scenario's
 * required conditions against values set in a TriggerManager, and its music app against installed
 * packages. ScenarioSettingsRule tests a preset's time, area and enabled state. setUp brings up
 * the keystore, encrypted storage and Koin with the common and data modules plus a
 * ScenarioRepositoryImpl. The three getters fetch those singletons from Koin on each call, so they
 * always resolve against the current test's context.
 */
package app.scenario

import android.app.Application
import android.content.pm.PackageInfo
import androidkeystore.AndroidKeyStoreProvider
import activity.Condition
import activity.Scenario
import activity.ScenarioConfig
import activity.ScenarioNotification
import activity.Trigger
import app.config.builder.commonModule
import app.config.builder.dataModule
import app.handler.EmptyHandler
import app.info.DeviceInfo
import app.scenario3.MusicApp
import app.settings.WeekdaySettingKey
import app.settings.WorkTimeData
import app.storage.EncryptedStorage
import app.storage.StorageAccess
import datetime2.DateTimeUtils
import externalapp.ExternalAppUtil
import kotlinx.coroutines.runBlocking
import myplace2.MyPlaceControllerStub
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import scenario.action.AudioAction
import scenario5.DataSourceStore
import scenario5.TriggerManager
import settings.SettingsRepository
import velmerex.AreaCondition
import velmerex.MusicPresetScenario
import velmerex.ScenarioRepository
import velmerex.ScenarioRepositoryImpl
import velmerex.ScenarioSettingsRule
import velmerex.TimeCondition

/** The rules that pick a scenario: its conditions, its app, its time and area, and whether media plays. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScenarioSelectionRulesTest {
    /**
     * Condition values shared by all checks in a test. A condition with no value set reads as
     * unknown.
     */
    private val conditions = TriggerManager()
    private val musicApp = EmptyHandler()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AndroidKeyStoreProvider.install()
        DeviceInfo.load(app)
        StorageAccess.setStorage(EncryptedStorage(app))
        startKoin { modules(commonModule(), dataModule(), module { single<ScenarioRepository> { ScenarioRepositoryImpl() } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun scenarios() = get<ScenarioRepository>(ScenarioRepository::class.java)
    private fun settings() = get<SettingsRepository>(SettingsRepository::class.java)
    private fun store() = get<DataSourceStore>(DataSourceStore::class.java)

    /**
     * Builds the same gym scenario every time. Only its music app and its required conditions
     * vary.
     */
    private fun scenario(app: MusicApp?, vararg required: Condition) = Scenario(
        "gym_spotify", ScenarioConfig("Gym", app), Trigger("myPlace", "enter_my_place"), required.toList(),
        ScenarioNotification(2, 30000, null, null, null, null, AudioAction.NoAction),
    )

    /**
     * Passes the real DateTimeUtils and ExternalAppUtil objects, so the app check sees
     * Robolectric's package manager.
     */
    private fun matches(scenario: Scenario) = ScenarioChecker.checkConditions(
        scenario, conditions, store(), DateTimeUtils, ExternalAppUtil, musicApp, scenarios(),
    )

    @Test
    fun conditionsNeedTheirValueAndTheAppItsInstallation() {
        val mediaOff = Condition("mediaPlaying", listOf("off"))
        val notYetPlayed = Condition("spotify", listOf("unknown"))
        // No value known: only a condition that lists "unknown" passes.
        assertFalse(matches(scenario(null, mediaOff)))
        assertTrue(matches(scenario(null, notYetPlayed)))

        conditions.setCondition("mediaPlaying", "on")
        // With mediaPlaying set to on, a condition that lists only off fails.
        assertFalse(matches(scenario(null, mediaOff)))
        conditions.setCondition("mediaPlaying", "off")
        // Both required conditions must hold. mediaPlaying is now off, and spotify is still unset,
        // so it reads as unknown.
        assertTrue(matches(scenario(null, mediaOff, notYetPlayed)))

        // A scenario that names a music app fails until that app's package is installed, even
        // though its conditions hold.
        assertFalse(matches(scenario(MusicApp.Spotify, mediaOff)))
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.spotify.music" })
        assertTrue(matches(scenario(MusicApp.Spotify, mediaOff)))
        // The system music app is unsupported on this platform.
        assertFalse(matches(scenario(MusicApp.Music, mediaOff)))
    }

    @Test
    fun mediaPlayingCountsOnlyForAScenarioThatMayOverrideIt() {
        // isMediaPlayingOn is true only when mediaPlaying is on, the preset is the gym one and the
        // built scenario itself requires mediaPlaying. Each later assertion changes one of those
        // three.
        conditions.setCondition("mediaPlaying", "on")
        val built = scenario(MusicApp.Spotify, Condition("mediaPlaying", listOf("off")))
        assertTrue(ScenarioChecker.isMediaPlayingOn(MusicPresetScenario.GymPreset, scenarios(), built, conditions))
        assertFalse(ScenarioChecker.isMediaPlayingOn(MusicPresetScenario.GymPreset, scenarios(), scenario(MusicApp.Spotify), conditions))
        assertFalse(ScenarioChecker.isMediaPlayingOn(MusicPresetScenario.WearToPlayPreset, scenarios(), built, conditions))
        conditions.setCondition("mediaPlaying", "off")
        assertFalse(ScenarioChecker.isMediaPlayingOn(MusicPresetScenario.GymPreset, scenarios(), built, conditions))
    }

    @Test
    fun timeAndAreaConditionsAndTheEnabledSwitch() = runBlocking {
        // The test changes the fields of this state object directly, and matched() reads the
        // changes through the repository without any save.
        val gym = scenarios().createDefaultScenarioState(MusicPresetScenario.GymPreset)
        val places = MyPlaceControllerStub()
        // Wraps the suspend check in runBlocking, so the plain assertions below can call it.
        fun matched() = runBlocking {
            ScenarioSettingsRule.isScenarioMatched(MusicPresetScenario.GymPreset, scenarios(), places, settings(), DateTimeUtils)
        }
        // With its default state, the gym preset matches.
        assertTrue(matched())

        // Work time: every day, the whole day, or none of it.
        WeekdaySettingKey.values().forEach { settings().setWorkday(it, true) }
        // Work time runs from 0:00 to 23:59 on every weekday and covers whenever the test runs, so
        // WorkTime matches and PrivateTime does not.
        settings().setWorkTime(WorkTimeData(0, 0, 23, 59))
        gym.currentStatus = TimeCondition.WorkTime
        assertTrue(matched())
        gym.currentStatus = TimeCondition.PrivateTime
        assertFalse(matched())
        // With no workday set, the current time falls outside work time, so PrivateTime matches.
        WeekdaySettingKey.values().forEach { settings().setWorkday(it, false) }
        assertTrue(matched())

        // Without a country the place controller is the stand-in that reports every place as the one
        // the user is in.
        gym.currentStatus = TimeCondition.Always
        gym.mode = AreaCondition.InsideArea("home")
        assertTrue(matched())
        gym.mode = AreaCondition.OutsideArea("home")
        assertFalse(matched())

        // A default state is not enabled. After playlistType is set to TRUE, a state fetched
        // afresh from the repository is enabled.
        assertFalse(ScenarioSettingsRule.isScenarioEnabled(gym))
        gym.playlistType = app.scenario3.ToggleState.TRUE
        assertTrue(ScenarioSettingsRule.isScenarioEnabled(scenarios().createScenarioState(MusicPresetScenario.GymPreset)))
    }
}
