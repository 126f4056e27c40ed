/*
 * Tests the demo-mode native module in two ways. The first test runs it inside a booted StartHost
 * through text commands and checks the output lines, emitted events and spoken text. The other two
 * build the module directly: the private setUp, called first in those tests and run with a plain
 * Application, prepares storage, starts Koin with a demo repository, the recording player and
 * localization, resets a DemoRepositoryImpl and turns each emitted status into a "type extraState"
 * string in `statuses`. `call` idles the main looper after each method, so posted work and events
 * land before the asserts.
 */
package jp.co.draratro.hes.knock.nativemodule.demomode

import activity.tracking.ActivityChangeListener
import activity.tracking.ActivityTracker
import android.app.Application
import android.os.Looper
import androidkeystore.AndroidKeyStoreProvider
import app.demomode.DemoModeRepo
import app.demomode.DemoModeRepoImpl
import app.info.DeviceInfo
import app.renritro.RenriTroObserver
import app.renritro.RenriTroRepo
import app.storage.EncryptedStorage
import app.storage.StorageAccess
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import demo2.DemoFactoryImpl
import demo2.DemoRepositoryImpl
import domain.model.ActiveState
import domain.model.BusyState
import domain.model.HpOverallStatus
import domain.model.MultipointSetting
import domain.model.OnOffState
import examples.StartHost
import interaction.PlaybackAction
import interaction.PlaybackCommand
import interaction.SoundPlayer
import interaction.SoundSource
import localization.LanguageUtils
import localization.Localizer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DemoModeModuleTest {
    /**
     * Keeps the resolved value, or a rejection as text.
     */
    private class Answer : Promise {
        var value: Any? = null
        var rejected: String? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String, message: String?) { rejected = "$code $message" }
        override fun reject(code: String, throwable: Throwable?) { rejected = "$code $throwable" }
        override fun reject(throwable: Throwable?) { rejected = throwable.toString() }
    }

    /** The headset's player: records what the demo plays. */
    private class RecordingPlayer : SoundPlayer {
        /**
         * Every command with its sound, in play order; sequences add each element, and every play
         * reports success so a demo runs on.
         */
        val played = mutableListOf<Pair<PlaybackCommand, SoundSource?>>()
        /**
         * Always ready and never playing, so the demo never waits for the player.
         */
        override fun isReady() = true
        override fun isPlaying() = false
        override suspend fun play(pluginType: PlaybackCommand, interactionSound: SoundSource?): PlaybackAction {
            played += pluginType to interactionSound
            return PlaybackAction.Finish.Success
        }
        override suspend fun playSequence(plugins: List<Pair<PlaybackCommand, SoundSource?>>): PlaybackAction {
            plugins.forEach { played += it }
            return PlaybackAction.Finish.Success
        }
        override fun stopInteraction() {}
        override fun requestFocus(mayDuck: Boolean) = true
        override fun setup() {}
        override fun abandonFocus() {}
        override fun cleanup() {}
    }

    /**
     * Tracker with no activity: listeners are ignored, and asking for the current activity throws,
     * so a demo that needs it fails the test.
     */
    private val noActivity = object : ActivityTracker {
        override fun start() {}
        override fun stop() {}
        override fun addListener(listener: ActivityChangeListener) {}
        override fun removeListener(listener: ActivityChangeListener) {}
        override fun register() {}
        override fun unregister() {}
        override fun getCurrentActivity() = throw UnsupportedOperationException()
    }

    private val player = RecordingPlayer()
    private val statuses = mutableListOf<String>()
    private lateinit var module: DemoModeModule
    /**
     * Only setUp creates it, so tearDown cleans it up only in the tests that called setUp.
     */
    private var runner: DemoRepositoryImpl? = null

    /**
     * Runs all tasks pending on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun call(method: (Promise) -> Unit): Answer = Answer().also(method).also { idle() }

    private fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The keystore provider is installed before EncryptedStorage is created, and storage is
        // set before Koin and the module start.
        AndroidKeyStoreProvider.install()
        DeviceInfo.load(app)
        StorageAccess.setStorage(EncryptedStorage(app))
        startKoin {
            modules(module {
                single<DemoModeRepo> { DemoModeRepoImpl() }
                // The module's sounds go to the recording player.
                single<SoundPlayer> { player }
                single { LanguageUtils() }
                single { Localizer() }
            })
        }
        // reset() gives each test a fresh demo state.
        runner = DemoRepositoryImpl(DemoFactoryImpl(), noActivity).also { it.reset() }
        val context = ReactApplicationContext(app)
        context.setJSModule(
            DeviceEventManagerModule.RCTDeviceEventEmitter::class.java,
            object : DeviceEventManagerModule.RCTDeviceEventEmitter {
                override fun emit(eventName: String, data: Any?) {
                    val map = data as ReadableMap
                    // A payload of type inDemo with extraState waitingOnTheHour becomes "inDemo
                    // waitingOnTheHour"; a missing or null extraState leaves just "inDemo".
                    statuses += listOfNotNull(map.getString("type"), if (map.hasKey("extraState")) map.getString("extraState") else null)
                        .joinToString(" ")
                }
            },
        )
        module = DemoModeModule(context)
        // Idled after initialize, so its posted setup is done before the first call.
        module.initialize()
        idle()
    }

    @After
    fun tearDown() {
        runner?.cleanup()
        stopKoin()
    }

    @Test
    fun inTheServiceADemoRunsOnItsEventAndStopDemoEndsIt() {
        val host = StartHost().apply { boot() }
        host.startServiceWithStoredHeadset()

        // Starting the TimeSignal demo emits two events: in demo with no extra state, then waiting
        // for the hour.
        val started = host.run("DemoModeModule.startDemo [\"TimeSignal\"]")
        assertTrue(started.contains("DemoModeModule.startDemo -> true"))
        assertEquals(
            listOf(
                """event onDemoStatusChanged {"type":"inDemo","demoKind":"TimeSignal","extraState":null}""",
                """event onDemoStatusChanged {"type":"inDemo","demoKind":"TimeSignal","extraState":"waitingOnTheHour"}""",
            ),
            started.filter { it.startsWith("event") },
        )
        assertTrue(host.run("DemoModeModule.sendDemoEvent [\"OnTheHour\"]")
            .contains("""event onDemoStatusChanged {"type":"inDemo","demoKind":"TimeSignal","extraState":"playingTimeSignal"}"""))
        // Advancing the host clock by 5 finishes the time signal, and the demo reports completed.
        assertTrue(host.run("clock 5").contains("""event onDemoStatusChanged {"type":"demoCompleted"}"""))
        // The headset said the demo's time signal.
        assertEquals(listOf("spoken: It's 9 AM"), host.run("spoken"))

        assertTrue(host.run("DemoModeModule.stopDemo").contains("""event onDemoStatusChanged {"type":"notInDemo"}"""))
        // A second stop finds no demo running and resolves false.
        assertEquals(listOf("DemoModeModule.stopDemo -> false"), host.run("DemoModeModule.stopDemo"))
    }

    @Test
    @Config(application = Application::class)
    fun wearToPlayStartedBeforeAnyHeadsetStatusEndsWhenTheHeadsetIsWornAgain() {
        setUp()
        // Observers that the module adds to the fake repository; getStatus is null, so the demo
        // starts before any headset status, and `wear` pushes statuses to every observer.
        val observers = mutableListOf<RenriTroObserver>()
        loadKoinModules(module {
            single<RenriTroRepo> {
                object : RenriTroRepo {
                    override fun cleanup() {}
                    override fun setup() {}
                    override fun removeObserver(observable: RenriTroObserver) { observers -= observable }
                    override fun getStatus(): HpOverallStatus? = null
                    override fun requestOverallStatus() {}
                    override fun addObserver(observer: RenriTroObserver) { observers += observer }
                }
            }
        })
        val no = ActiveState.INACTIVE
        fun wear(left: OnOffState, right: OnOffState) {
            // All other flags are inactive, not busy and multipoint disabled, so only the two wear
            // states vary.
            val status = HpOverallStatus(right, left, false, no, no, no, no, no, BusyState.NOT_BUSY,
                no, no, no, no, no, no, MultipointSetting.DISABLED, no)
            // Iterates a copy, since an observer may remove itself during onStatusChanged.
            observers.toList().forEach { it.onStatusChanged(status) }
            idle()
        }
        call { module.startDemo("WearToPlay", it) }
        // Both sides off, then one side on again: that ends the WearToPlay demo.
        wear(OnOffState.OFF, OnOffState.OFF)
        wear(OnOffState.ON, OnOffState.OFF)
        assertEquals("demoCompleted", statuses.last())
    }

    @Test
    @Config(application = Application::class)
    fun aStoppedDemoNoLongerReactsAndUnknownNamesAreRejected() {
        setUp()
        call { module.startDemo("TimeSignal", it) }
        assertEquals(true, call { module.stopDemo(it) }.value)
        // After the stop, the hour event plays nothing and the last status stays notInDemo.
        call { module.sendDemoEvent("OnTheHour", it) }
        assertTrue(player.played.isEmpty())
        assertEquals("notInDemo", statuses.last())

        // Unknown demo names and unknown event names are rejected, not resolved.
        assertNotNull(call { module.startDemo("Swimming", it) }.rejected)
        assertNotNull(call { module.sendDemoEvent("Jump", it) }.rejected)
    }
}
