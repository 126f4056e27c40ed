/*
 * Sends unsupported-device outcomes to the debug log and to analytics; each public method sets the
 * fixed reason string passed along with the device name.
 */
package app.bluetooth.autoplay

import app.analytics.AnalyticsLogger
import app.log.Logger

object UnsupportedDeviceReporter {
    fun reportAutoplayUnsupported(deviceName: String) {
        report(deviceName, "AUTOPLAY_UNSUPPORTED_DEVICE")
    }

    fun reportHpcUnsupported(deviceName: String) {
        report(deviceName, "HPC_UNSUPPORTED_DEVICE")
    }

    fun reportUnsupportedFirmware(deviceName: String) {
        report(deviceName, "UNSUPPORTED_FIRMWARE_VERSION")
    }

    /**
     * The log and analytics both receive the same name and reason pair.
     */
    private fun report(deviceName: String, reason: String) {
        Logger.logD {
            "No supported device found. deviceName=${deviceName}, reason=$reason"
        }
        AnalyticsLogger.logNoSupportedDevice(deviceName, reason)
    }
}
