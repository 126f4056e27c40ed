/*
 * Receives check results; only onDeviceSupported must be implemented, the rest default to doing
 * nothing.
 */
package app.bluetooth.autoplay

interface DeviceCallback {
    fun onDeviceSupported(address: String)

    fun onUnsupported(reason: UnsupportedReason) {}

    fun onError(error: ConnectError) {}

    fun onCheckComplete() {}
}
