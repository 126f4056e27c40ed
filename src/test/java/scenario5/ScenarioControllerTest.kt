package scenario5

import android.Manifest
import android.app.Application
import android.content.pm.PackageInfo
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidkeystore.AndroidKeyStoreProvider
import app.audiofocus.AudioFocusController
import app.audiofocus.AudioFocusHandler
import app.ble3.BleConnectionManager
import app.ble3.BleController
import app.ble3.ConnectionState
import app.config.builder.commonModule
import app.config.builder.dataModule
import app.config.builder.serviceModule
import app.handler.EmptyHandler
import app.info.DeviceInfo
import app.speech.DateAnnouncer
import app.speech.TimeOfDayGreeting
import app.mediation.MediationManager
import app.scenario3.ToggleState
import app.status.Availability
import app.storage.EncryptedStorage
import app.storage.StorageAccess
import app.userstatus.UserStatusManager
import app.userstatus.UserStatusManagerImpl
import app.renritro.RenriTroRepo
import app.renritro.RenriTroRepoImpl
import app.sound.SoundFileProvider
import app.sound2.AndroidSoundPlayer
import app.speech.StartADayTextGenerator
import app.weather.ForecastInfo
import app.weather.LocationInfo
import app.weather.WeatherRepo
import app.weather.WeatherResult
import interaction.InteractionHandlerImpl
import interaction.SoundMapper
import judgment.JudgmentPublisher
import judgment.JudgmentPublisherImpl
import velmerex.ScenarioRepositoryImpl
import headset.standin.HeadsetStandIn
import interaction.SoundPlayer
import localization.LanguageUtils
import localization.Localizer
import localization.TextKey
import musicapp.SystemMusicAppClient
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource
import scenario.history.ScenarioHistoryStore
import settings.SettingsRepository
import speech.GoogleTtsEngine
import speech.engine.SpeechEngine
import velmerex.MusicPresetScenario
import velmerex.ScenarioRepository
import velmerex.TimeSignalScenario
import java.time.Duration

/**
 * The engine as the service session builds it, against the headset stand-in: triggers in, speech, sounds and
 * headset commands out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScenarioControllerTest {
    private lateinit var app: Application
    private lateinit var headset: HeadsetStandIn
    private lateinit var ble: BleConnectionManager
    private lateinit var controller: ScenarioController

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Granted before BleConnectionManager is built and asked to connect.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        AndroidKeyStoreProvider.install()
        DeviceInfo.load(app)
        StorageAccess.setStorage(EncryptedStorage(app))
        // The sounds are placeholders; the player plays each for 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(100, 0) }
        headset = HeadsetStandIn(app)
        headset.connectA2dp()
        ble = BleConnectionManager(app)
        // Platform bindings: the BLE manager built above, so the test and the engine share one
        // link, Google TTS under Robolectric's shadow, real audio focus, and EmptyHandler as the
        // music app client.
        val platform = module {
            single<BleController> { ble }
            single<SpeechEngine> { GoogleTtsEngine(app) }
            single<AudioFocusHandler> { AudioFocusController(app) }
            single<SystemMusicAppClient> { EmptyHandler() }
            // The user has registered no place for the weather.
            single<WeatherRepo> {
                object : WeatherRepo {
                    override fun getLocation(): LocationInfo? = null
                    /**
                     * Throws if called; no test here registers a place.
                     */
                    override suspend fun registerLocationInfo(location: LocationInfo): WeatherResult = error("unused")
                    override suspend fun getForecastFor(location: LocationInfo): ForecastInfo? = null
                }
            }
        }
        // Scenario parts, each a single. Each get() fills a constructor argument from the same
        // context, so InteractionHandlerImpl and StartADayTextGenerator receive the instances
        // bound here and in the loaded modules.
        val scenarioParts = module {
            single<RenriTroRepo> { RenriTroRepoImpl(get()) }
            single<UserStatusManager> { UserStatusManagerImpl() }
            single<ScenarioRepository> { ScenarioRepositoryImpl() }
            single<JudgmentPublisher> { JudgmentPublisherImpl(get()) }
            single<SoundMapper> { SoundFileProvider() }
            // Two types are named SoundPlayer: this fully qualified one is served by
            // AndroidSoundPlayer, and the imported interaction.SoundPlayer is served by
            // InteractionHandlerImpl.
            single<app.sound2.SoundPlayer> { AndroidSoundPlayer() }
            single<SoundPlayer> { InteractionHandlerImpl(get(), get(), get()) }
            single { StartADayTextGenerator(get(), get(), get()) }
        }
        // All five modules load into one global context, which the helpers below query through
        // KoinJavaComponent.get.
        startKoin { modules(platform, scenarioParts, commonModule(), dataModule(), serviceModule()) }

        ble.connect(headset.bleAddress, 0)
        // The link runs on its own thread, so the test polls instead of idling the looper once.
        waitFor { ble.getConnectionState() == ConnectionState.CONNECTED }

        // A status plugin reports the user as free, and the registration window closes.
        get<UserStatusManager>(UserStatusManager::class.java).registerPlugin("test", Availability.NEUTRAL)
        idle(1_000)

        // What the session does on setup.
        val mediator = get<MediationManager>(MediationManager::class.java)
        // The mediator and the player are set up, as the session does, before the controller is
        // built on them.
        mediator.setup()
        val player = get<SoundPlayer>(SoundPlayer::class.java)
        player.setup()
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // The shadow TTS does not report init by itself; calling its stored listener with SUCCESS
        // lets the engine speak.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        // The controller gets the same BLE manager, mediator and player that setUp prepared, plus
        // settings and history from Koin.
        controller = ScenarioController(ble, mediator, player, settings(), history())
        controller.start()
    }

    @After
    fun tearDown() {
        // Stops the controller before the Koin context it was built from is closed.
        controller.stop()
        stopKoin()
    }

    /**
     * These helpers look up the global context each time, so they return the same singles the
     * controller was given.
     */
    private fun settings() = get<SettingsRepository>(SettingsRepository::class.java)
    private fun history() = get<ScenarioHistoryStore>(ScenarioHistoryStore::class.java)
    private fun scenarios() = get<ScenarioRepository>(ScenarioRepository::class.java)

    /**
     * Runs the main looper's due tasks for this much simulated time; real threads are not advanced
     * by it.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper and the clock on until [condition] holds (the link thread runs on its own). */
    private fun waitFor(condition: () -> Boolean) {
        // A 30 s real-time limit; check throws "timed out" once it passes. Each round idles the
        // looper 10 ms and sleeps 2 ms of real time so the link thread can run.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(10)
            Thread.sleep(2)
        }
    }

    /**
     * Reads the newest TTS instance, which is the one setUp initialised unless a later one was
     * created.
     */
    private fun spoken(): List<String> = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList

    /**
     * Hands one ScenarioData of the given type, source and value to the controller through
     * setListener.
     */
    private fun send(type: ScenarioData.ScenarioDataType, source: String, value: String) =
        controller.setListener(ScenarioData(type, source, value))


    /**
     * Shared preparation for the music tests: the first wear is marked ignored, Spotify's package
     * is installed, and the media-playing, just-after-long-media and demo-mode conditions are set
     * off.
     */
    private fun readyForMusic() {
        settings().setFirstWearIgnored(true)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.spotify.music" })
        send(ScenarioData.ScenarioDataType.CONDITION, "mediaPlaying", "off")
        send(ScenarioData.ScenarioDataType.CONDITION, "justAfterLongMediaPlaying", "off")
        send(ScenarioData.ScenarioDataType.CONDITION, "demoMode", "off")
    }

    @Test
    fun aWearTriggerStartsPlaybackInTheChosenAppAndRecordsTheHistory() {
        readyForMusic()
        // Enables the WearToPlay preset through its state's playlistType;
        // aDisabledScenarioDoesNotPlay skips this step and so gets no history.
        scenarios().createScenarioState(MusicPresetScenario.WearToPlayPreset).playlistType = ToggleState.TRUE

        send(ScenarioData.ScenarioDataType.TRIGGER, "firstTimeWearState", "put_in_ear")
        // The history is written once the start command has gone to the headset.
        waitFor { history().lastScenario != null }
        // Spotify is the app recorded, the only one readyForMusic installs.
        assertEquals("WearToPlay", history().lastScenario?.scenarioName)
        assertEquals("Spotify", history().lastScenario?.appName?.value)
    }

    @Test
    fun aDisabledScenarioDoesNotPlay() {
        readyForMusic()
        send(ScenarioData.ScenarioDataType.TRIGGER, "firstTimeWearState", "put_in_ear")
        // After two seconds of looper time, still no history was written.
        idle(2_000)
        assertEquals(null, history().lastScenario)
    }

    @Test
    fun theTimeSignalSpeaksTheTime() {
        scenarios().createScenarioState(TimeSignalScenario).playlistType = ToggleState.TRUE

        send(ScenarioData.ScenarioDataType.TRIGGER, "time", "time_1300")
        waitFor { spoken().isNotEmpty() }

        // The expected text comes from the same Localizer, so the assertion does not fix a
        // language.
        assertEquals(listOf(get<Localizer>(Localizer::class.java).localize(TextKey.TIME_SIGNAL_ONE_HOUR_PM)), spoken())
    }

    @Test
    fun theWearToPlayEventRunsStartADayToSpeech() {
        // Only the date part is switched on, and the weather stub has no place registered.
        settings().setStartADayDateTimeEnabled(true)

        send(ScenarioData.ScenarioDataType.TRIGGER, "wearToPlayTriggerEvent", "true")
        waitFor { spoken().isNotEmpty() }

        // The greeting of the time of day, then the date.
        val localizer = get<Localizer>(Localizer::class.java)
        // single(): the greeting and the date arrive as one utterance.
        val text = spoken().single()
        // The spoken text is passed as the failure message so a mismatch shows it.
        assertTrue(text, text.startsWith(TimeOfDayGreeting(localizer).buildGreeting()))
        assertTrue(text, text.contains(DateAnnouncer(LanguageUtils(), localizer).buildDateSpeech()))
    }
}
