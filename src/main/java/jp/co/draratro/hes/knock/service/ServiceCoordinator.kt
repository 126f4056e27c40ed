/*
 * Runs an engine through a two-phase lifecycle. resume sets up the device session and marks setup
 * as done. start brings up the repositories, both plugin sets, the heartbeat, two BLE requests and
 * the place controller, and stop tears them down again. pause stops the engine if it is running,
 * then cleans up the session. Two flags carry state between calls: start only logs unless resume
 * has run since the last pause, and stop acts only after a start. Every public method is
 * synchronized on the instance, so lifecycle calls from different threads run one at a time.
 */
package jp.co.draratro.hes.knock.service

import app.ble.command.HeadphoneMessage
import app.ble3.BleController
import app.config.builder.FeatureFlagsFactory
import app.connection.ConnectionRepo
import demo2.DemoRepository
import app.log.LogLevel
import app.log.Logger
import app.session.DeviceSession
import activity.tracking.ActivityTracker
import connection.MultiPointConnection
import myplace2.MyPlaceControllerProvider
import plugin.BasePlugin

internal class ServiceCoordinator(
    private val bleConnectionManager: BleController,
    private val autoPlayEngine: DeviceSession,
    private val userStatusPlugins: Set<BasePlugin>,
    private val scenarioInputPlugins: Set<app.scenario4.BasePlugin>,
    private val activityRepo: ActivityTracker,
    private val bluetoothConnectionRepo: ConnectionRepo,
    private val multiPointRepo: MultiPointConnection,
    private val demoModeRepo: DemoRepository
) : EngineLifecycle {

    /**
     * Set by start and cleared by stop; stop does nothing while it is false, so teardown runs at
     * most once per start.
     */
    private var running = false
    /**
     * Set by resume and cleared by pause; start refuses to run while it is false.
     */
    private var setupDone = false
    private val renriTroRepo = FeatureFlagsFactory().createRenriTroRepo()
    private val deviceStateRepo = FeatureFlagsFactory().createDeviceStateRepo()
    private val heartBeatExecutor = FeatureFlagsFactory().createHeartBeatExecutor()
    private val myPlaceController = MyPlaceControllerProvider.getMyPlaceController()

    private fun requestBleConnect() {
        bleConnectionManager.sendCommand(HeadphoneMessage.GetHeadphoneStatusRequest)
    }

    private fun requestBleDisconnect() {
        bleConnectionManager.sendCommand(HeadphoneMessage.GetQuickAccessStateRequest)
    }

    private fun startActivityTracking() {
        // Unregisters before starting; stopComponents does the reverse, stopping the tracker and
        // then registering it again.
        activityRepo.unregister()
        activityRepo.start()
    }

    private fun startComponents() {
        renriTroRepo.setup()
        deviceStateRepo.setup(FeatureFlagsFactory().createDeviceStateConfig())
        bluetoothConnectionRepo.setup(true)

        // start activity tracking
        startActivityTracking()
        multiPointRepo.start()
        demoModeRepo.reset()
    }

    private enum class PluginAction {
        START,
        STOP
    }

    /**
     * Starts or stops every plugin in scenarioInputPlugins, in the set's iteration order.
     */
    private fun handleUserStatusPlugins(action: PluginAction) {
        Logger.post(LogLevel.Debug, "handleUserStatusPlugins: action $action")
        for (plugin in scenarioInputPlugins) {
            when (action) {
                PluginAction.START -> plugin.start()
                PluginAction.STOP -> plugin.stop()
            }
        }
    }

    /**
     * Acts on userStatusPlugins, the other set, so both start and stop handle scenarioInputPlugins
     * first and userStatusPlugins second.
     */
    private fun handleScenarioPlugins(action: PluginAction) {
        Logger.post(LogLevel.Debug, "handleScenarioPlugins: action $action")
        for (plugin in userStatusPlugins) {
            when (action) {
                PluginAction.START -> plugin.start()
                PluginAction.STOP -> plugin.stop()
            }
        }
    }

    private fun stopComponents() {
        demoModeRepo.cleanup()
        renriTroRepo.cleanup()
        deviceStateRepo.cleanup()
        activityRepo.stop()
        multiPointRepo.stop()
        activityRepo.register()
        bluetoothConnectionRepo.cleanup()
    }

    /**
     * Calls stop under the lock this method already holds, which the JVM allows because monitors
     * are reentrant. The session is then cleaned up even if nothing was running.
     */
    @Synchronized
    override fun pause() {
        if (running) {
            stop()
        }
        autoPlayEngine.cleanup()
        setupDone = false
    }

    @Synchronized
    override fun resume() {
        autoPlayEngine.setup()
        setupDone = true
    }

    @Synchronized
    override fun start() {
        if (setupDone) {
            startComponents()
            handleUserStatusPlugins(PluginAction.START)
            handleScenarioPlugins(PluginAction.START)
            heartBeatExecutor.start()
            requestBleConnect()
            requestBleDisconnect()
            myPlaceController.start()
            running = true
        } else {
            Logger.post("Trying to initialize engine components without doing engine setup")
        }
    }

    /**
     * Undoes start in reverse for the place controller, heartbeat and repositories, but stops the
     * two plugin sets in the same order they were started.
     */
    @Synchronized
    override fun stop() {
        if (running) {
            myPlaceController.stop()
            heartBeatExecutor.stop()
            handleUserStatusPlugins(PluginAction.STOP)
            handleScenarioPlugins(PluginAction.STOP)
            stopComponents()
            running = false
        }
    }
}
