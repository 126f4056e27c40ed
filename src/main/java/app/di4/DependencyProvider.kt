/*
 * Declares accessors for the BLE controller, activity tracker and multipoint connection that
 * DeviceSessionImpl takes as arguments.
 */
package app.di4

import app.ble3.BleController
import activity.tracking.ActivityTracker
import connection.MultiPointConnection

/** Exposes the core dependencies. */
interface DependencyProvider {
    fun getBleConnectionManager(): BleController
    fun getActivityRepo(): ActivityTracker
    fun getMultiPointRepo(): MultiPointConnection
}
