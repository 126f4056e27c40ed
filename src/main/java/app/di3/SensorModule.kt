/*
 * Builds the sensor-side objects. provideActivityRepo needs values of the types the other two
 * providers return, a SensorConnectionManager and a MultiPointConnection, so those have to be
 * built first. Each call constructs a new object.
 */
package app.di3

import activity.tracking.ActivityTracker
import activity2.ActivityEngine
import android.content.Context
import app.autoplay2.SensorConnectionManager
import app.ble3.BleController
import app.config.builder.FeatureFlagsFactory
import connection.MultiPointConnection
import headphone.HeadphoneStatusReceiver

/**
 * 依存性注入モジュール用の object 内に Binding 関数を定義するための object
 */
object SensorModule {
    /**
     * Wraps the context, the sensor connection manager and the multipoint connection into an
     * ActivityEngine, returned as an ActivityTracker.
     */
    fun provideActivityRepo(
        appContext: Context,
        sensorConnectionManager: SensorConnectionManager,
        multiPointRepo: MultiPointConnection,
    ): ActivityTracker {
        return ActivityEngine(
            context = appContext,
            sensorManager = sensorConnectionManager,
            multiPointManager = multiPointRepo
        )
    }

    /**
     * Builds the MultiPointConnection on top of the BleController, so the BLE controller has to be
     * provided before this.
     */
    fun provideMultiPointRepo(
        bleConnectionManager: BleController
    ): MultiPointConnection {
        return HeadphoneStatusReceiver(
            bleConnectionManager = bleConnectionManager
        )
    }

    /**
     * The connection info comes from a new FeatureFlagsFactory on every call.
     */
    fun provideSensorConnectionManager(
        appContext: Context,
    ): SensorConnectionManager {
        return SensorConnectionManager(
            context = appContext,
            connectionInfoRepo = FeatureFlagsFactory().createConnectionInfoRepo()
        )
    }
}
