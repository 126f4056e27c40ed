/*
 * Scan callbacks. onEvent, onDiscoverError, onScanWarning, onConnected and onDisconnected have no
 * default body, so every implementer must define them; the rest default to doing nothing.
 */
package app.ble3

import app.ble.error.CommandError
import app.ble.error.ConnectError
import app.ble.error.DiscoverError

interface ScanListener {
    fun onScanStarted() {}
    fun onEvent(event: String, target: Any)
    fun onDiscoverError(error: ConnectError)
    fun onScanWarning(warning: DiscoverError)
    fun onScanStopped() {}
    fun onTimeout() {}
    fun onScanError(error: CommandError) {}
    fun onConnected()
    fun onDisconnected()
}
