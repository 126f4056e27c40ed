/*
 * Reasons given to DeviceCallback.onUnsupported when no device qualifies.
 */
package app.bluetooth.autoplay

enum class UnsupportedReason {
    UNSUPPORTED_FIRMWARE_VERSION,
    UNSUPPORTED_DEVICE,
}
