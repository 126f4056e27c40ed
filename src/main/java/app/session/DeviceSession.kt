/*
 * Declares session setup, cleanup and access to its BluetoothActionHandler.
 */
package app.session

import scenario5.BluetoothActionHandler

interface DeviceSession {
    fun cleanup()
    fun setup()
    fun getDeviceManager(): BluetoothActionHandler
}
