package activity2

import activity.tracking.ActivityType
import android.Manifest
import android.app.Application
import android.os.Looper
import app.autoplay2.SensorConnectionManager
import app.ble3.BleConnectionManager
import app.ble3.ConnectionState
import app.config.SettingKey
import app.config.SettingsReader
import app.renritro.RenriTroRepo
import app.renritro.RenriTroRepoImpl
import connection.ConnectionInfo
import connection.ConnectionInfoRepository
import eltetor.ElteTorData
import examples.HeadsetStandIn
import headphone.HeadphoneStatusReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The activity status (ActivityStatusModule's) from the stand-in headset's accelerometer, over the sensor link. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityEngineTest {

    private val info = object : ConnectionInfoRepository {
        private var info = ConnectionInfo()
        private var capability: ElteTorData? = null
        override fun load() = info
        override fun save(info: ConnectionInfo) { this.info = info }
        override fun clear() { info = ConnectionInfo(); capability = null }
        override fun getCapability() = capability
        override fun saveCapability(capability: ElteTorData) { this.capability = capability }
    }

    private val settings = object : SettingsReader {
        override fun getString(key: SettingKey): String? = null
        override fun getBoolean(key: SettingKey, defaultValue: Boolean) = defaultValue
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
    }

    @Test
    fun walkingHeadsetGivesWalk() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val headset = HeadsetStandIn(app).apply { connectA2dp() }
        val link = BleConnectionManager(app)
        startKoin {
            modules(module {
                single<ConnectionInfoRepository> { info }
                single<SettingsReader> { settings }
                single<RenriTroRepo> { RenriTroRepoImpl(link) }
            })
        }
        link.connect2(headset.bleAddress, 0)
        waitFor { link.getConnectionState() == ConnectionState.CONNECTED }

        val engine = ActivityEngine(app, SensorConnectionManager(app, info), HeadphoneStatusReceiver(link))
        val changes = CopyOnWriteArrayList<ActivityType>()
        engine.addListener { _, current -> changes += current }
        engine.start()
        waitFor { headset.sensorEnabled }

        headset.sendMotion("walk", 6)
        waitFor { ActivityType.WALK in changes }
        assertEquals(ActivityType.WALK, engine.getCurrentActivity())

        // The link is process-wide: drop it so that the next test connects afresh.
        engine.stop()
        headset.dropLink()
        waitFor { link.getConnectionState() == ConnectionState.DISCONNECTED }
    }
}
