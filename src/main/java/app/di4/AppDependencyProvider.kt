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
    private val bleController: BleController by lazy {
        BleConnectionModule.provideBleConnectionManager(appContext)
    }
    private val sensorManager: SensorConnectionManager by lazy {
        SensorModule.provideSensorConnectionManager(appContext)
    }
    private val multiPointConnection: MultiPointConnection by lazy {
        SensorModule.provideMultiPointRepo(bleController)
    }
    private val activityTracker: ActivityTracker by lazy {
        SensorModule.provideActivityRepo(appContext, sensorManager, multiPointConnection)
    }
    private val deviceSession: DeviceSession by lazy {
        AutoPlayModule.provideAutoPlayEngine(bleController, multiPointConnection, activityTracker)
    }
    private val actionHandler: BluetoothActionHandler by lazy {
        AutoPlayModule.provideAutoPlayContents(deviceSession)
    }

    override fun getBleConnectionManager(): BleController = bleController
    override fun getActivityRepo(): ActivityTracker = activityTracker
    override fun getMultiPointRepo(): MultiPointConnection = multiPointConnection
    fun getAutoPlayEngine(): DeviceSession = deviceSession
    fun getAutoPlayContents(): BluetoothActionHandler = actionHandler
}
