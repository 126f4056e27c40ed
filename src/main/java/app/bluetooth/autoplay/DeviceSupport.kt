/*
 * Outcomes of classifyDevice, each leading to its own branch in
 * AutoplayDeviceChecker.checkDevices.
 */
package app.bluetooth.autoplay

enum class DeviceSupport {
    AUTOPLAY_SUPPORTED,
    HPC_SUPPORTED,
    HPC_SUPPORTED_SDP_REQUESTED,
    HPC_UNSUPPORTED,
}
