/*
 * Errors passed to DeviceCallback.onError when the check cannot start.
 */
package app.bluetooth.autoplay

enum class ConnectError {
    NO_PERMISSION,
}
