/*
 * Runs a foreground Android service that follows a headphone from its A2DP connection to a BLE
 * link and keeps that link up while A2DP stays connected. A DEVICE_CONNECTED start intent carries
 * the A2DP address. The service then connects to the BLE address remembered for that A2DP device,
 * starts the engine coordinator when BLE connects and stops it on disconnect. If A2DP is still
 * connected it retries after a delay, and otherwise it tears everything down and stops itself. The
 * bleConnectionMode and a2dpConnected fields hold the shared state that every listener reads and
 * updates, and teardown work is queued onto the main thread.
 */
package jp.co.draratro.hes.knock.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import activity.tracking.ActivityTracker as ActivityRepo
import app.session.DeviceSession as AutoPlayEngine
import app.autoplay2.A2dpConnectionDetector
import app.autoplay2.ConnectionDetector
import app.ble.command.HeadphoneMessage
import app.ble.error.ConnectError
import app.ble.error.DiscoverError
import app.ble3.BleConnectionManager
import app.ble3.ConnectionState as BleConnectionState
import app.ble3.ScanListener
import app.config.builder.FeatureFlagsFactory
import connection.ConnectionInfoRepository
import app.connection.ConnectionRepo
import app.demomode.DemoModeRepo
import app.log.CrashlyticsLogger
import app.log.Logger
import app.log.TagLogger
import app.scenario3.ScenarioType
import settings.SettingsRepository
import app.sound.SoundPlugin
import app.status.Availability
import app.system.BluetoothHelper
import app.system.NotificationHelper
import app.system.PermissionChecker
import app.timer.PeriodicTimer
import app.timer.PeriodicTimerFactory
import app.user.UserStatusHolder
import app.userstatus.UserStatusManager
import app.userstatus.UserStatusObserver
import connection.MultiPointConnection as MultiPointRepo
import demo.DemoScenarioExecutor
import demo2.DemoFactoryImpl
import demo2.DemoRepository
import demo2.DemoRepositoryImpl
import judgment.JudgmentObserver
import judgment.JudgmentPublisher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import launch.NewFeatureNotifier
import plugin.BasePlugin
import plugin.PluginType
import scenario.history.ScenarioHistoryStore
import app.scenario4.BasePlugin as ScenarioPlugin

/**
 * The foreground service for background BLE connection and message handling.
 */
class SoundKnockService : BaseKnockService() {
    /**
     * The service's own view of the BLE link, kept apart from the manager's BleConnectionState.
     * cleanup uses it to decide whether a disconnect is needed, and the reconnect checks need it
     * to read DISCONNECTED.
     */
    private enum class ConnectionState {
        CONNECTING,
        CONNECTED,
        RECONNECTING,
        DISCONNECTING,
        DISCONNECTED
    }

    private val connectionInfoRepo: ConnectionInfoRepository by lazy {
        FeatureFlagsFactory().createConnectionInfoRepo()
    }
    private val userStatusManager: UserStatusManager by lazy {
        FeatureFlagsFactory().createUserStatusManager()
    }
    private val connectionRepo: ConnectionRepo by lazy {
        FeatureFlagsFactory().createConnectionRepo()
    }
    private val scenarioHistoryStore: ScenarioHistoryStore by lazy {
        FeatureFlagsFactory().createScenarioHistoryStore()
    }
    private val settingsRepo: SettingsRepository by lazy {
        FeatureFlagsFactory().createSettingsRepo()
    }
    /**
     * Reads the lateinit activityRepo on first use, so that field must be assigned before anything
     * touches demoModeRepo.
     */
    private val demoModeRepo: DemoRepository by lazy {
        DemoRepositoryImpl(DemoFactoryImpl(), activityRepo)
    }
    private val judgmentPublisher: JudgmentPublisher by lazy {
        FeatureFlagsFactory().createJudgmentPublisher()
    }
    private val soundPlugin: SoundPlugin by lazy {
        FeatureFlagsFactory().createSoundPlugin()
    }
    /**
     * These lateinit fields must be assigned before onCreate reaches engineLifecycle or
     * bleConnectionManager; reading one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var settingsStatusPlugin: BasePlugin
    lateinit var hpWearStatusPlugin: BasePlugin
    lateinit var hpCallStatusPlugin: BasePlugin
    lateinit var hpDeviceStatusPlugin: BasePlugin
    lateinit var hpSpeechStatusPlugin: BasePlugin
    lateinit var activityStatusPlugin: BasePlugin
    lateinit var calendarStatusPlugin: BasePlugin
    lateinit var bluetoothConnectionPlugin: BasePlugin
    lateinit var scenarioEventsPlugin: BasePlugin
    lateinit var multiPointPlugin: BasePlugin
    lateinit var hpA2dpStatusPlugin: BasePlugin
    lateinit var userInteractionPlugin: BasePlugin
    lateinit var hpScenarioPlugin: ScenarioPlugin
    lateinit var multipointScenarioPlugin: ScenarioPlugin
    lateinit var activityScenarioPlugin: ScenarioPlugin
    lateinit var dateTimeScenarioPlugin: ScenarioPlugin
    lateinit var demoModeScenarioPlugin: ScenarioPlugin
    lateinit var startADayScenarioPlugin: ScenarioPlugin
    lateinit var runScenarioPlugin: ScenarioPlugin
    lateinit var myPlaceScenarioPlugin: ScenarioPlugin
    lateinit var autoPlayEngine: AutoPlayEngine
    lateinit var bleConnectionManager: BleConnectionManager
    lateinit var activityRepo: ActivityRepo
    lateinit var multiPointRepo: MultiPointRepo
    private val demoScenarioExecutor: DemoScenarioExecutor by lazy {
        DemoScenarioExecutor(scenarioHistoryStore, Dispatchers.Default)
    }
    /**
     * Built on first access, which is engineLifecycle.resume() in onCreate. It wires the BLE
     * manager, the engine, thirteen status plugins, eight scenario plugins and four repositories
     * into one coordinator that start, stop, resume and pause drive.
     */
    private val engineLifecycle: EngineLifecycle by lazy {
        ServiceCoordinator(
            bleConnectionManager,
            autoPlayEngine,
            setOf(
                settingsStatusPlugin,
                hpWearStatusPlugin,
                hpCallStatusPlugin,
                hpDeviceStatusPlugin,
                hpSpeechStatusPlugin,
                activityStatusPlugin,
                calendarStatusPlugin,
                bluetoothConnectionPlugin,
                scenarioEventsPlugin,
                multiPointPlugin,
                hpA2dpStatusPlugin,
                userInteractionPlugin,
                soundPlugin
            ),
            setOf(
                hpScenarioPlugin,
                multipointScenarioPlugin,
                activityScenarioPlugin,
                dateTimeScenarioPlugin,
                demoModeScenarioPlugin,
                startADayScenarioPlugin,
                runScenarioPlugin,
                myPlaceScenarioPlugin
            ),
            activityRepo,
            connectionRepo,
            multiPointRepo,
            demoModeRepo
        )
    }
    /**
     * True between an A2DP connection and its disconnection. Only while it is true may a BLE drop
     * lead to a reconnect rather than teardown.
     */
    private var a2dpConnected = false
    /**
     * At most one pending delayed reconnect; it is null when nothing is scheduled.
     */
    private var reconnectTimer: PeriodicTimer? = null
    private var bleConnectionMode = ConnectionState.DISCONNECTED

    /**
     * Receives this service as its context at construction; detection runs only from
     * handleA2DPConnection until cleanup stops it.
     */
    private val a2dpConnectionDetector = A2dpConnectionDetector(this)

    /**
     * A callback for A2DP connection events.
     */
    private val connectionCallbacks = object : ConnectionDetector.ConnectionListener {
        // Only restores the flag; no BLE connect is started from here.
        override fun onConnected() {
            handleA2DPConnected()
        }

        // Whether the service survives depends on the BLE state at that moment; see
        // handleA2DPDisconnection.
        override fun onDisconnected() {
            handleA2DPDisconnection()
        }
    }

    /**
     * A listener for BLE scan or connect related events.
     */
    private val bleEventListener = object : ScanListener {
        // Scan warnings are only logged and change no state.
        override fun onScanWarning(error: DiscoverError) {
            Logger.verbose("onDiscoveryError bleDiscoveryError=$error")
        }

        override fun onDiscoverError(error: ConnectError) {
            Logger.verbose("onConnectionError bleConnectionError=$error")

            when {
                // A failed attempt during a reconnect retries at once, with no timer delay. Any
                // other error, or CONNECT_FAIL during a first connect, shuts the service down.
                ConnectError.CONNECT_FAIL == error && ConnectionState.RECONNECTING == bleConnectionMode -> {
                    Logger.debug("onConnectionError Reconnection failed, try to reconnect again")
                    // Must come before reconnectBleService, because isReconnectionAllowed only
                    // allows a retry from DISCONNECTED.
                    bleConnectionMode = ConnectionState.DISCONNECTED
                    reconnectBleService()
                }
                else -> {
                    Logger.debug("onConnectionError terminate service: error=$error bleConnectionMode = $bleConnectionMode")
                    // terminate service
                    runOnMainScope {
                        // Queued to the main thread, so it runs after blocks that were posted
                        // earlier, such as an engine start.
                        cleanup()
                    }
                }
            }
        }

        // A discovered device is connected as a first attempt, with the default retry count of 0.
        override fun onEvent(serviceBleAddress: String, deviceInfo: Any) {
            Logger.verbose("onDiscoveryResult deviceBluetoothAddress=$serviceBleAddress deviceInfo=$deviceInfo")
            connectBleService(serviceBleAddress)
        }

        override fun onConnected() {
            Logger.verbose("Ble onConnected")
            handleBleConnected()
            // Runs after the engine start has only been queued, not after it has finished.
            NewFeatureNotifier().notifyNewFeatureIfNeeded()
        }

        override fun onDisconnected() {
            Logger.verbose("Ble onDisconnected")
            // Reported before the state change and the engine stop, so readers of connectionRepo
            // see the drop first.
            connectionRepo.setConnected(false)
            bleConnectionMode = ConnectionState.DISCONNECTED
            handleBleDisconnection()
        }
    }

    private val judgmentObserver = object : JudgmentObserver {
        override fun onRefused(failedScenario: ScenarioType, responsible: PluginType) {
            // When no refusal text exists for this scenario and plugin pair, no notification is
            // shown.
            val message = NotificationHelper.getScenarioRefusalText(failedScenario, responsible) ?: return
            NotificationHelper.showInformationNotification(applicationContext, message)
        }

        // Any status change clears a refusal notification shown earlier.
        override fun onStatusChanged() {
            NotificationHelper.cancelInformationNotification(applicationContext)
        }
    }

    private val userStatusListener: UserStatusObserver = object : UserStatusObserver {
        // Mirrors each change into the shared UserStatusHolder; onDestroy resets it to UNDEFINED.
        override fun onStatusChanged(userStatus: Availability) {
            UserStatusHolder.setUserStatus(userStatus)
        }
    }

    /**
     * Entry point from onStartCommand; repeated starts are ignored while an A2DP session is
     * active.
     */
    private fun handleA2DPConnection(a2dpAddress: String) {
        Logger.verbose("handleA2DPConnection")

        if (a2dpConnected) {
            return
        }
        a2dpConnected = true

        // Only needed for later A2DP events, because the connected state is already known here.
        a2dpConnectionDetector.startDetection(connectionCallbacks)

        val lastA2dpAddress = connectionInfoRepo.getLastConnection().lastA2dpAddress
        val lastBleAddress = connectionInfoRepo.getLastConnection().lastBleAddress

        // A direct connect needs both a match with the stored A2DP address and a stored BLE
        // address. For example, last A2DP "X" with BLE "Y" and an incoming "X" connects to "Y". An
        // incoming "Z" does nothing, and the service stays in the foreground with A2DP detection
        // running.
        if (lastA2dpAddress == a2dpAddress && lastBleAddress != null) {
            Logger.debug("lastKnownBleAddress $lastBleAddress. Connect without scanning")
            val isBonded = BluetoothHelper.isDeviceBonded(this, lastBleAddress)
            // Only an explicit false takes the single-attempt path; every other result gets a
            // retry count of 2.
            if (isBonded == false) {
                Logger.debug("High probability of not bonded, will try to connect only once")
                connectBleService(lastBleAddress)
            } else {
                Logger.debug("Try to connect with 2 attempts if failing")
                connectBleService(lastBleAddress, 2)
            }
        } else {
            // Another A2DP device or no known BLE address; can't proceed.
            Logger.debug(
                "Conditions not met for connection, doing nothing: " +
                        "lastKnownA2DPAddress = $lastA2dpAddress, a2dpAddress = $a2dpAddress"
            )
        }
    }

    private fun handleA2DPDisconnection() {
        Logger.debug("handleA2DPDisconnection: A2DP disconnected")
        a2dpConnected = false

        // A live BLE link keeps the service up. A later BLE drop then sees a2dpConnected false and
        // cleans up instead of reconnecting.
        if (bleConnectionMode == ConnectionState.CONNECTED) {
            Logger.debug("A2DP disconnected, bleConnectionMode == $bleConnectionMode, not terminating")
        } else {
            Logger.debug("A2DP disconnected, bleConnectionMode == $bleConnectionMode terminating")
            runOnMainScope { cleanup() }
        }
    }

    private fun handleA2DPConnected() {
        Logger.debug("handleA2DPConnection: A2DP connected")
        a2dpConnected = true
    }

    /**
     * Also reached directly from connectBleService when the manager reports CONNECTED already.
     */
    private fun handleBleConnected() {
        Logger.debug("handleBleConnected")
        bleConnectionMode = ConnectionState.CONNECTED
        runOnMainScope {
            engineLifecycle.start()
        }
        // Sends the current speech-detection setting to the headphone on every BLE connect, so the
        // device always matches the stored setting.
        applySpeechDetection()
    }

    private fun handleBleDisconnection() {
        // The engine stop is posted to the main thread like start(), so it runs after any pending start.
        runOnMainScope {
            engineLifecycle.stop()
        }

        // A reconnect is scheduled only while A2DP remains connected and a BLE address is still
        // stored. If the stored address has been cleared, the service terminates even with A2DP
        // up.
        if (a2dpConnected && (connectionInfoRepo.getLastConnection().lastBleAddress != null)) {
            Logger.debug("handleBleDisconnection: A2DP connected, reconnectAfterDelay")
            runOnMainScope {
                reconnectAfterDelay()
            }
        } else {
            Logger.debug(
                "handleBleDisconnection: A2DP disconnected or user unregister device as well " +
                        "so terminating the service"
            )
            runOnMainScope { cleanup() }
        }
    }

    /**
     * Returns true only if the device is not reported unbonded, the mode is DISCONNECTED and A2DP
     * is connected. A call while CONNECTING or RECONNECTING therefore returns false.
     */
    private fun isReconnectionAllowed(lastKnownBleAddress: String): Boolean {
        val isBonded = BluetoothHelper.isDeviceBonded(this, lastKnownBleAddress)
        return if (isBonded == false) {
            // Log only, without updating bleConnectionMode
            Logger.debug("Device not bonded, not allowed to connect")
            false
        } else {
            bleConnectionMode == ConnectionState.DISCONNECTED && a2dpConnected
        }
    }

    /**
     * Stops and clears the timer before reconnecting, so reconnectTimer is null again when the
     * attempt begins.
     */
    private fun onTimerEnd() {
        Logger.debug("onTimerEnd, thread = ${Thread.currentThread().name}")

        cancelReconnectTimer()
        reconnectBleService()
    }

    /**
     * Replaces any pending timer, so several disconnects in a row leave one scheduled reconnect.
     */
    private fun reconnectAfterDelay() {
        Logger.debug("reconnectAfterDelay, thread = ${Thread.currentThread().name}")

        // See if we have reconnectTimer (with onTimerEnd() scheduled to execute)
        // If yes, cancel it.
        if (reconnectTimer != null) {
            cancelReconnectTimer()
        }

        // Waits 5000 ms before onTimerEnd triggers reconnectBleService.
        reconnectTimer = PeriodicTimerFactory.createTimer(
            5000L
        ) {
            onTimerEnd()
        }
    }

    private fun reconnectBleService() {
        Logger.debug("reconnectBleService, thread = ${Thread.currentThread().name}")

        val lastA2dpAddress = connectionInfoRepo.getLastConnection().lastA2dpAddress
        val lastBleAddress = connectionInfoRepo.getLastConnection().lastBleAddress

        // If the check fails, for example because A2DP dropped during the delay, the service
        // cleans up instead of retrying.
        if (lastBleAddress != null &&
            isReconnectionAllowed(lastBleAddress)
        ) {
            Logger.debug("Will try reconnecting $lastBleAddress")
            connectBleService(lastBleAddress, isReconnecting = true)
        } else {
            Logger.debug(
                "Aborting reconnection attempt: " +
                        "isReconnectionAllowed = false, bleConnectionMode = " +
                        "$bleConnectionMode, isA2DPConnected = $a2dpConnected, lastKnownA2DPAddress = " +
                        lastA2dpAddress
            )
            runOnMainScope {
                cleanup()
            }
        }
    }

    /**
     * Safe to call with no timer; it stops the timer and clears the reference in both cases.
     */
    private fun cancelReconnectTimer() {
        reconnectTimer?.stop()
        reconnectTimer = null
    }

    /**
     * Each call makes a new MainScope and launches the block on the main dispatcher. The block is
     * queued rather than run inline, and blocks posted in turn run in that order. The scope is not
     * kept or cancelled.
     */
    private fun runOnMainScope(block: () -> Unit) {
        MainScope().launch { block() }
    }

    /**
     * Reads the setting at send time, so a change takes effect at the next BLE connect.
     */
    private fun sendSpeechDetection() {
        val isEnabled = settingsRepo.isSpeechDetectionEnabled()
        val cmd = HeadphoneMessage.SetSpeechDetection(isEnabled)
        bleConnectionManager.sendCommand(cmd)
    }

    private fun applySpeechDetection() {
        sendSpeechDetection()
    }

    /**
     * Sets isForeground only after startForeground succeeds; start() and stopForegroundIfRunning
     * read that flag.
     */
    private fun startForegroundNotification() {
        NotificationHelper.createForegroundChannel(this)
        val info = NotificationHelper.buildForegroundNotification(this)
        startForeground(info.id, info.notification)

        isForeground = true
    }

    /**
     * Stops the foreground service only if it is running.
     */
    private fun stopForegroundIfRunning() {
        // Makes repeated cleanup calls harmless, because the second call finds isForeground false.
        if (isForeground == false) {
            return
        }
        // Removes the notification and stops the service. Clearing the flag afterwards lets a
        // later start() launch the service again.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        isForeground = false
    }

    /**
     * Runs on the main thread via runOnMainScope. A link that is still CONNECTING, RECONNECTING or
     * CONNECTED is disconnected and marked DISCONNECTING; from DISCONNECTED or DISCONNECTING no
     * disconnect is sent.
     */
    private fun cleanup() {
        Logger.verbose("cleanup, thread = ${Thread.currentThread().name}")
        a2dpConnectionDetector.stopDetection()
        cancelReconnectTimer()

        when (bleConnectionMode) {
            ConnectionState.CONNECTING, ConnectionState.RECONNECTING, ConnectionState.CONNECTED -> {
                connectionRepo.setConnected(false)
                bleConnectionManager.disconnect()
                bleConnectionMode = ConnectionState.DISCONNECTING
            }
            else -> {}
        }
        // Called in every case, even when handleBleDisconnection has already queued a stop.
        engineLifecycle.stop()
        stopForegroundIfRunning()
    }

    /**
     * The mode is set before the state check, so a BLE failure event can tell a reconnect from a
     * first connect. A timeoutRetryCount of 0 means a single attempt.
     */
    private fun connectBleService(
        deviceBluetoothAddress: String,
        timeoutRetryCount: Int? = 0,
        isReconnecting: Boolean = false
    ) {
        Logger.verbose("connectBleService")

        bleConnectionMode = if (isReconnecting) {
            ConnectionState.RECONNECTING
        } else {
            ConnectionState.CONNECTING
        }
        // If the manager is already connected, connect() is skipped and handleBleConnected runs
        // directly.
        val bleState = bleConnectionManager.getConnectionState()
        if (bleState != BleConnectionState.CONNECTED) {
            bleConnectionManager.connect(deviceBluetoothAddress, timeoutRetryCount)
        } else {
            // Already connected, so no connection callback will come; handle it directly
            handleBleConnected()
        }
    }

    /**
     * Binding is not supported; clients only start the service with intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Registers every listener and resumes the coordinator before any start intent is handled.
     * onDestroy undoes each registration.
     */
    override fun onCreate() {
        super.onCreate()
        Logger.verbose("onCreate")

        TagLogger.logPerformance(
            "AppLaunch",
            remarks = "onCreate"
        )
        CrashlyticsLogger.enableCollection()

        // Resets the shared flag, because a new instance has not yet called startForeground.
        isForeground = false

        bleConnectionMode = ConnectionState.DISCONNECTED
        bleConnectionManager.setScanListener(bleEventListener)
        judgmentPublisher.addObserver(judgmentObserver)
        // First access here builds the coordinator with all the plugins.
        engineLifecycle.resume()
        userStatusManager.addObserver(userStatusListener)

        demoScenarioExecutor.registerListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.verbose("onDestroy")

        demoScenarioExecutor.unregisterListener()
        bleConnectionManager.removeScanListener(bleEventListener)
        judgmentPublisher.removeObserver(judgmentObserver)
        engineLifecycle.pause()
        userStatusManager.removeObserver(userStatusListener)
        // Clears the shared user status so that no stale value outlives the service.
        UserStatusHolder.setUserStatus(Availability.UNDEFINED)
    }

    /**
     * Only the DEVICE_CONNECTED action is handled; other actions and a null intent are ignored.
     * Every path returns START_NOT_STICKY, so Android does not recreate the service after killing
     * it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        Logger.verbose("onStartCommand action=$action")

        when (action) {
            "jp.co.draratro.hes.knock.service.action.DEVICE_CONNECTED" -> {
                Logger.verbose("ACTION_DEVICE_CONNECTED")

                val deviceAddress = intent?.getStringExtra("jp.co.draratro.hes.knock.service.extra.DEVICE_ADDRESS")
                // Without an address the service stops itself without entering the foreground.
                if (deviceAddress == null) {
                    Logger.debug(" null device address, aborting")
                    stopSelf()
                } else {
                    Logger.debug("device address: $deviceAddress")
                    // Enters the foreground before any BLE work starts.
                    startForegroundNotification()
                    handleA2DPConnection(deviceAddress)
                }
            }
        }

        return Service.START_NOT_STICKY
    }

    companion object {
        /**
         * Starts the service for the specified A2DP device address.
         *
         * @param context Context.
         * @param a2dpAddress Address of the A2DP device.
         */
        fun start(context: Context, a2dpAddress: String) {
            // Both Bluetooth scan and connect permissions are required; if either is missing, only
            // a warning is logged.
            if (PermissionChecker.hasBluetoothScanPermission(context) &&
                PermissionChecker.hasBluetoothConnectPermission(context)
            ) {
                val serviceIntent = Intent(context, SoundKnockService::class.java)
                serviceIntent.action = "jp.co.draratro.hes.knock.service.action.DEVICE_CONNECTED"
                serviceIntent.putExtra("jp.co.draratro.hes.knock.service.extra.DEVICE_ADDRESS", a2dpAddress)
                startServiceInForeground(context, serviceIntent)
            } else {
                Logger.warning("Either scan or connect permission not granted. Aborting service start")
            }
        }

        private fun startServiceInForeground(context: Context, serviceIntent: Intent) {
            // Skips the start while the service is already in the foreground, so a second A2DP
            // event does not restart it.
            if (isForeground == false) {
                // Exceptions from startForegroundService are logged and swallowed, so the caller
                // never sees the failure.
                try {
                    context.startForegroundService(serviceIntent)
                } catch (e: Exception) {
                    CrashlyticsLogger.log("startServiceInForeground", "exception: $e")
                    Logger.warning("startForegroundService is failed: $e")
                }
            } else {
                Logger.verbose("Foreground service already running, will not start it")
            }
        }

        /** Whether the foreground service is currently running. */
        var isForeground = false
            /**
             * Only this class can change the flag; it is set by startForegroundNotification,
             * stopForegroundIfRunning and onCreate.
             */
            private set

        /**
         * Reports the foreground flag, which can stay false during the window between
         * startForegroundService and startForeground.
         */
        fun isRunning(): Boolean = isForeground
    }
}
