/*
 * Runs one device session. Init builds a ScenarioController, an OS notification manager and an
 * activity watcher from the passed and Koin-injected dependencies. Setup starts each of these
 * components and cleanup stops them. Both are guarded by the setUp flag, so a repeated call only
 * logs.
 */
package app.session

import activity.tracking.ActivityTracker
import app.ble3.BleController
import connection.MultiPointConnection
import scenario.history.ScenarioHistoryStore
import interaction.SoundPlayer
import listener.SessionListener
import app.log.Logger
import app.mediation.MediationManager
import app.notification2.OsNotificationManagerFactory
import app.notification2.ServiceLifecycle
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import recommendation2.RecommendationEngine
import scenario5.BluetoothActionHandler
import scenario5.ScenarioController
import settings.SettingsRepository
import tracking.ActivitySource
import tracking.ActivityWatcher
import tracking.ActivityWatcherImpl
import app.wearable.log.Lifecycle

class DeviceSessionImpl(
    bleConnectionManager: BleController,
    multiPointRepo: MultiPointConnection,
    activityRepo: ActivityTracker
) : DeviceSession, KoinComponent {
    
    private val deviceManager: BluetoothActionHandler
    /**
     * Koin resolves this lazily, but init reads it, so a missing binding fails during
     * construction.
     */
    private val peripheralService: MediationManager by inject()
    private val connectionManager: SoundPlayer by inject()
    private val settings: SettingsRepository by inject()
    private val dataSource: ScenarioHistoryStore by inject()
    private val scanner: Lifecycle by inject()
    private val coordinator: ServiceLifecycle
    private val syncManager: RecommendationEngine by inject()
    private val listeners: List<SessionListener> = mutableListOf()
    private val activityTracker: ActivityWatcher
    
    /**
     * True between a setup and the next cleanup, so each method acts once per cycle.
     */
    private var setUp = false
    
    /**
     * The same peripheralService and connectionManager instances go to both the scenario
     * controller and the notification manager, so those two work on shared objects.
     */
    init {
        deviceManager = ScenarioController(
            bleConnectionManager = bleConnectionManager,
            mediator = peripheralService,
            interactionHandler = connectionManager,
            settingsRepo = settings,
            scenarioStatusRepo = dataSource
        )
        coordinator = OsNotificationManagerFactory.createManager(
            lifecycle = peripheralService,
            player = connectionManager,
            ble = bleConnectionManager,
            multiPointConnection = multiPointRepo
        )
        activityTracker = ActivityWatcherImpl(ActivitySource(), activityRepo)
    }
    
    override fun cleanup() {
        if (setUp) {
            Logger.d("cleanup")
            // The scanner stops first, undoing setup where it started last, and the scenario
            // controller stops before the sound player and notification manager.
            scanner.stop()
            activityTracker.cleanup()
            peripheralService.cleanup()
            deviceManager.stop()
            connectionManager.cleanup()
            coordinator.stop()
            listeners.forEach { it.onCleanup() }
            syncManager.detach()
            // Reset last, so a later setup call starts everything again.
            setUp = false
        } else {
            Logger.d("Setup not done, nothing to clean")
        }
    }
    
    override fun setup() {
        if (!setUp) {
            Logger.d("setup")
            // The mediation manager is set up before the controller and notification manager that
            // were built around it.
            peripheralService.setup()
            // While set up, the scenario controller runs; cleanup stops it.
            deviceManager.start()
            connectionManager.setup()
            coordinator.start()
            activityTracker.subscribe()
            syncManager.attach()
            listeners.forEach { it.onSetup() }
            scanner.start()
            setUp = true
        } else {
            Logger.d("Setup already done, skipping")
        }
    }
    
    /**
     * Returns the controller built in init, which exists even before setup but is not started
     * until then.
     */
    override fun getDeviceManager(): BluetoothActionHandler = deviceManager
}
