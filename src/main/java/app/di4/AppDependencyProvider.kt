package app.di4

import activity.tracking.ActivityTracker
import android.content.Context
import app.autoplay2.SensorConnectionManager
import app.ble3.BleController
import app.di3.AutoPlayModule
import app.di3.BleConnectionModule
import app.di3.SensorModule
import app.session.DeviceSession
import connection.MultiPointConnection
import injection.Component
import scenario5.BluetoothActionHandler

/**
 * The app's object graph, built from the provider objects of app.di3. Each object is created on
 * its first request and then kept for the process; only the BleController may be asked for before
 * Koin is started.
 */
class AppDependencyProvider(private val appContext: Context) : DependencyProvider, Component {
    private val bleConnectionManager: BleController by lazy {
        BleConnectionModule.provideBleConnectionManager(appContext)
    }
    private val sensorConnectionManager: SensorConnectionManager by lazy {
        SensorModule.provideSensorConnectionManager(appContext)
    }
    private val multiPointRepo: MultiPointConnection by lazy {
        SensorModule.provideMultiPointRepo(bleConnectionManager)
    }
    private val activityRepo: ActivityTracker by lazy {
        SensorModule.provideActivityRepo(appContext, sensorConnectionManager, multiPointRepo)
    }
    private val autoPlayEngine: DeviceSession by lazy {
        AutoPlayModule.provideAutoPlayEngine(bleConnectionManager, multiPointRepo, activityRepo)
    }
    private val autoPlayContents: BluetoothActionHandler by lazy {
        AutoPlayModule.provideAutoPlayContents(autoPlayEngine)
    }

    override fun getBleConnectionManager(): BleController = bleConnectionManager
    override fun getActivityRepo(): ActivityTracker = activityRepo
    override fun getMultiPointRepo(): MultiPointConnection = multiPointRepo
    fun getAutoPlayEngine(): DeviceSession = autoPlayEngine
    fun getAutoPlayContents(): BluetoothActionHandler = autoPlayContents
}
