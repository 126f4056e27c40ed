/*
 * Discovery failure kinds, from disabled Bluetooth and timeout to generic and unknown errors.
 */
package app.connectivity

enum class DiscoverErrorType {
    BLUETOOTH_DISABLED,
    DISCOVER_TIMEOUT,
    DISCOVER_ERROR,
    UNKNOWN_ERROR
}
