/*
 * Maps a device to a DeviceSupport value using LinkBudsMatcher UUID checks; AutoplayDeviceChecker
 * calls it once per device on each pass, along with the pass's SDP flag.
 */
package app.bluetooth.autoplay

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import app.autoplay2.LinkBudsMatcher

/**
 * Classifies a [BluetoothDevice] by its autoplay support.
 */
object DeviceClassifier {
    @SuppressLint("MissingPermission")
    fun classifyDevice(context: Context, device: BluetoothDevice, isSdpCheckRequested: Boolean): DeviceSupport {
        // Order matters: the default UUID wins even if the LinkBuds UUID is also present, and the
        // SDP flag only splits the LinkBuds case.
        return when {
            LinkBudsMatcher.hasDefaultUuid(context, device) -> DeviceSupport.AUTOPLAY_SUPPORTED
            LinkBudsMatcher.hasLinkBudsUuid(context, device) -> {
                if (!isSdpCheckRequested) DeviceSupport.HPC_SUPPORTED else DeviceSupport.HPC_SUPPORTED_SDP_REQUESTED
            }

            else -> DeviceSupport.HPC_UNSUPPORTED
        }
    }

    @SuppressLint("MissingPermission")
    fun isDeviceSupported(context: Context, device: BluetoothDevice): Boolean {
        // Used only after SDP, to tell a firmware problem apart from an unsupported device.
        return LinkBudsMatcher.isLinkBudsDevice(context, device)
    }
}
