/*
 * Drives BleConnectionManager under Robolectric against HeadsetStandIn, with Koin supplying an
 * in-memory ConnectionInfoRepository. The scan listener records its callbacks as strings in
 * events, and the command listener collects incoming messages in commands. Each assertion can
 * therefore check an exact sequence. waitFor polls while it advances the main looper, because the
 * link works on its own thread. A second test checks StateTransition.resolveState, which returns
 * the resulting state or null when a transition is refused.
 */
package app.ble3

import android.Manifest
import android.app.Application
import android.os.Looper
import app.ble.command.HeadphoneMessage
import app.ble.error.ConnectError
import app.ble.error.DiscoverError
import app.connectivity.ConnectableStatus
import connection.ConnectionInfo
import connection.ConnectionInfoRepository
import device.extra.DeviceExtraData
import domain.model.OnOffState
import eltetor.ElteTorData
import headset.standin.HeadsetStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** On a plain Application: the link needs none of the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleConnectionManagerTest {

    private lateinit var app: Application
    private lateinit var headset: HeadsetStandIn
    /**
     * Registered as the ConnectionInfoRepository single in setUp. The test reads back whatever was
     * saved through it.
     */
    private val info = MemoryConnectionInfo()
    /**
     * Each entry is a scan-listener callback turned into a string, so a whole sequence can be
     * compared with one assertEquals.
     */
    private val events = mutableListOf<String>()
    private val commands = mutableListOf<HeadphoneMessage>()

    private val scanListener = object : ScanListener {
        override fun onScanStarted() { events += "scanStarted" }
        override fun onScanStopped() { events += "scanStopped" }
        override fun onTimeout() { events += "connecting" }
        override fun onEvent(event: String, target: Any) { events += "found $event $target" }
        override fun onDiscoverError(error: ConnectError) { events += "connectError ${error.code}" }
        override fun onScanWarning(warning: DiscoverError) { events += "scanError ${warning.code}" }
        override fun onConnected() { events += "connected" }
        override fun onDisconnected() { events += "disconnected" }
    }

    private val commandListener = object : ConnectionListener {
        override fun onCommand(command: HeadphoneMessage) { commands += command }
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // Koin is started for each test and stopped in tearDown, because calling startKoin while
        // Koin is already started throws.
        startKoin { modules(module { single<ConnectionInfoRepository> { info } }) }
        headset = HeadsetStandIn(app)
        // The headset begins with its A2DP link up. The test later passes that A2DP address to
        // scheduleReconnect.
        headset.connectA2dp()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Each call builds a fresh manager with both recording listeners attached.
     */
    private fun manager() = BleConnectionManager(app).apply {
        setScanListener(scanListener)
        setConnectionListener(commandListener)
    }

    /** Runs the main looper and the clock on until [condition] holds (the link thread runs on its own). */
    private fun waitFor(condition: () -> Boolean) {
        // Ten-second wall-clock limit. On timeout the message dumps events and commands to show
        // how far the exchange got.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; events $events, commands $commands" }
            // Advancing the looper's clock by 10 ms runs any work posted with a delay. The short
            // real sleep then gives the link thread time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
    }

    /** Scan, connect, commands both ways, headset events and a dropped link, against the stand-in headset. */
    @Test
    fun scanConnectExchangeAndDrop() {
        val manager = manager()

        // The expected events show that this starts a scan, finds the headset's BLE address and
        // then stops, leaving the link DISCONNECTED.
        manager.scheduleReconnect(headset.a2dpAddress, 5_000)
        waitFor { "scanStopped" in events }
        // The found event carries the advertised id as upper-case hex with two digits per byte.
        // For example, bytes 0x0A and 0xFF give "0AFF". Both statuses are CONNECTABLE.
        val found = DeviceExtraData(headset.advertisedId().joinToString("") { "%02X".format(it) }, ConnectableStatus.CONNECTABLE, ConnectableStatus.CONNECTABLE)
        assertEquals(listOf("scanStarted", "found ${headset.bleAddress} $found", "scanStopped"), events)
        assertEquals(ConnectionState.DISCONNECTED, manager.getConnectionState())

        // connect returns with the state already CONNECTING, while CONNECTED is only reached
        // later, so the test waits for it.
        manager.connect(headset.bleAddress, 0)
        assertEquals(ConnectionState.CONNECTING, manager.getConnectionState())
        waitFor { manager.getConnectionState() == ConnectionState.CONNECTED }
        assertEquals(ResultCode.SUCCESS, manager.getLastResult())
        // On success the A2DP address, the BLE address and the name end up in the in-memory
        // repository.
        assertEquals(ConnectionInfo(headset.a2dpAddress, headset.bleAddress, headset.name), info.load())
        // The capability is saved separately from the connection info, so the test waits for it
        // rather than asserting it straight away.
        waitFor { info.getCapability() != null }
        assertEquals(headset.capabilities, info.getCapability())

        manager.sendCommand(HeadphoneMessage.SetSpeechDetection(true))
        waitFor { HeadphoneMessage.SetSpeechDetectionResponse(true) in commands }
        assertTrue(headset.speechDetection)

        headset.putOn()
        waitFor { commands.any { it is HeadphoneMessage.HeadphoneStatusChangeEvent } }
        // Putting the headset on shows up as the left wear flag turning ON in the status change
        // event.
        assertEquals(OnOffState.ON, (commands.last() as HeadphoneMessage.HeadphoneStatusChangeEvent).headphoneStatus.isWearLeft)

        // Cutting the link from the headset's side must produce a disconnected callback and bring
        // the state back to DISCONNECTED.
        headset.dropLink()
        waitFor { "disconnected" in events }
        assertEquals(ConnectionState.DISCONNECTED, manager.getConnectionState())
    }

    /** The state rules: no double scan, connect only from a disconnected link, no disconnect of an idle one. */
    @Test
    fun stateTransitions() {
        // Each call passes the current state and then the requested state. For example, SCANNING
        // to SCANNING is refused with null, and DISCONNECTING to CONNECTING gives CONNECTING.
        assertNull(StateTransition.resolveState(ConnectionState.SCANNING, ConnectionState.SCANNING))
        assertNull(StateTransition.resolveState(ConnectionState.CONNECTED, ConnectionState.CONNECTING))
        assertNull(StateTransition.resolveState(ConnectionState.SCANNING, ConnectionState.CONNECTING))
        assertEquals(ConnectionState.CONNECTING, StateTransition.resolveState(ConnectionState.DISCONNECTING, ConnectionState.CONNECTING))
        assertNull(StateTransition.resolveState(ConnectionState.DISCONNECTED, ConnectionState.DISCONNECTING))
        assertNull(StateTransition.resolveState(ConnectionState.SCANNING, ConnectionState.CONNECTED))
        assertEquals(ConnectionState.CONNECTED, StateTransition.resolveState(ConnectionState.RECONNECTING, ConnectionState.CONNECTED))
        assertEquals(ConnectionState.DISCONNECTED, StateTransition.resolveState(ConnectionState.SCANNING, ConnectionState.DISCONNECTED))
    }

    /**
     * Keeps the connection info and the capability in plain fields. clear resets both, to an empty
     * ConnectionInfo and a null capability.
     */
    private class MemoryConnectionInfo : ConnectionInfoRepository {
        private var info = ConnectionInfo()
        private var capability: ElteTorData? = null
        override fun load() = info
        override fun save(info: ConnectionInfo) { this.info = info }
        override fun clear() { info = ConnectionInfo(); capability = null }
        override fun getCapability() = capability
        override fun saveCapability(capability: ElteTorData) { this.capability = capability }
    }
}
