/*
 * Builds the DeviceSession from the BLE controller, multipoint connection and activity tracker,
 * then hands out that session's device manager as the BluetoothActionHandler, so the second
 * provider needs the first one's result.
 */
package app.di3

import activity.tracking.ActivityTracker
import app.ble3.BleController
import app.session.DeviceSession
import app.session.DeviceSessionImpl
import connection.MultiPointConnection
import scenario5.BluetoothActionHandler

/**
 * 依存性注入モジュール用の object 内に Binding 関数を定義するための object
 */
object AutoPlayModule {
    fun provideAutoPlayEngine(
        bleConnectionManager: BleController,
        multiPointRepo: MultiPointConnection,
        activityRepo: ActivityTracker
    ): DeviceSession {
        return DeviceSessionImpl(
            bleConnectionManager = bleConnectionManager,
            multiPointRepo = multiPointRepo,
            activityRepo = activityRepo
        )
    }

    fun provideAutoPlayContents(
        autoPlayEngine: DeviceSession
    ): BluetoothActionHandler {
        // Builds nothing itself; the handler is whatever getDeviceManager gives for the given
        // session.
        return autoPlayEngine.getDeviceManager()
    }
}
