/*
 * Checks whether a connecting or connected A2DP device supports autoplay and reports the result
 * through a DeviceCallback. checkConnectedDevice checks the permission and asks the adapter for an
 * A2DP proxy. The listener gets the device list from that proxy, passes it to checkDevices and
 * then closes the proxy. checkDevices classifies each device and stops at the first one that is
 * supported or HPC-capable. For an HPC-capable device on a first pass, it starts an SDP UUID
 * fetch, sets sdpCheckPending and runs the whole check again after a delay, so the second pass
 * classifies with the SDP flag set.
 */
package app.bluetooth.autoplay

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import app.log.Logger
import app.system.SystemUtils
import permission.hasPermission

class AutoplayDeviceChecker(private val context: Context, private val callback: DeviceCallback) {

    companion object {
        /**
         * Wait of 8000 ms between starting an SDP fetch and running the check again.
         */
        private const val UUID_CHECK_TIMEOUT_DELAY_MILLIS = 8000L
    }

    /**
     * Set when an SDP fetch has been started, then read and cleared at the start of the next
     * checkDevices pass, so a device turns into HPC_SUPPORTED_SDP_REQUESTED instead of starting
     * another fetch.
     */
    private var sdpCheckPending = false
    val bluetoothManager: BluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    private val profileListener = object : BluetoothProfile.ServiceListener {
        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
            if (profile == BluetoothProfile.A2DP) {
                val devices = proxy?.getDevicesMatchingConnectionStates(
                    intArrayOf(
                        BluetoothProfile.STATE_CONNECTING,
                        BluetoothProfile.STATE_CONNECTED
                    )
                )
                // An empty or null list ends the check with onCheckComplete, not onUnsupported,
                // and drops any pending SDP state.
                if (devices != null && devices.size > 0) {
                    checkDevices(devices)
                } else {
                    sdpCheckPending = false
                    Logger.logD { "No active devices found" }
                    callback.onCheckComplete()
                }
            }
            // Close the profile connection for this client when no longer in use
            bluetoothManager.adapter.closeProfileProxy(BluetoothProfile.A2DP, proxy)
        }

        override fun onServiceDisconnected(profile: Int) {
            Logger.logD { "onServiceDisconnected" }
        }
    }

    @SuppressLint("MissingPermission")
    private fun checkDevices(devices: List<BluetoothDevice>) {
        // Each pass uses the flag once; only a new HPC_SUPPORTED result sets it again.
        val sdpRequested = sdpCheckPending
        sdpCheckPending = false
        for (device in devices) {
            Logger.logD { "onServiceConnected: Device exists, device address: ${device.address}" }
            // Only an HPC-unsupported device lets the check move on to the next device
            when (val support = DeviceClassifier.classifyDevice(context, device, sdpRequested)) {
                // The first device with the default UUID ends the check, so later devices are not
                // examined.
                DeviceSupport.AUTOPLAY_SUPPORTED -> {
                    callback.onDeviceSupported(device.address)
                    return
                }

                DeviceSupport.HPC_SUPPORTED -> {
                    Logger.logD { "Supported by HPC" }
                    Logger.logD { "Check SDP" }
                    // Trace: the first pass sees false and gets HPC_SUPPORTED, sets true and
                    // fetches; 8000 ms later the second pass sees true and gets
                    // HPC_SUPPORTED_SDP_REQUESTED, or AUTOPLAY_SUPPORTED if the default UUID has
                    // arrived.
                    sdpCheckPending = true
                    device.fetchUuidsWithSdp()
                    scheduleSdpRetry()
                    return
                }

                DeviceSupport.HPC_SUPPORTED_SDP_REQUESTED -> {
                    Logger.logD { "Supported by HPC" }
                    sdpCheckPending = false
                    // The device still lacks the default UUID after SDP; a LinkBuds match is
                    // reported as old firmware, anything else as an unsupported device.
                    if (DeviceClassifier.isDeviceSupported(context, device)) {
                        UnsupportedDeviceReporter.reportUnsupportedFirmware(device.name)
                        callback.onUnsupported(UnsupportedReason.UNSUPPORTED_FIRMWARE_VERSION)
                    } else {
                        UnsupportedDeviceReporter.reportAutoplayUnsupported(device.name)
                        callback.onUnsupported(UnsupportedReason.UNSUPPORTED_DEVICE)
                    }
                    return
                }

                DeviceSupport.HPC_UNSUPPORTED -> {
                    UnsupportedDeviceReporter.reportHpcUnsupported(device.name)
                }
            }
        }
        // Reached only when every device was HPC_UNSUPPORTED, and each one was already reported on
        // its own.
        Logger.logD { "onNoSupportedDeviceFound: UNSUPPORTED_DEVICE" }
        callback.onUnsupported(UnsupportedReason.UNSUPPORTED_DEVICE)
    }

    private fun scheduleSdpRetry() {
        Logger.logD { "retryUUIDVerificationAfterDelay" }
        // The rerun goes through checkConnectedDevice, so it checks the permission again and gets
        // a fresh proxy; no handle is kept to cancel it.
        SystemUtils.createMainHandler().postDelayed(
            { retryVerification(this) },
            UUID_CHECK_TIMEOUT_DELAY_MILLIS
        )
    }

    private fun retryVerification(checker: AutoplayDeviceChecker) {
        Logger.logD { "Timeout for fetching SDP, retrying verification" }
        checker.checkConnectedDevice()
    }

    fun checkConnectedDevice() {
        Logger.logD { "checkConnectedSupportedDeviceAddress" }
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so older releases
        // skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && !context.hasPermission(Manifest.permission.BLUETOOTH_CONNECT)
        ) {
            Logger.logD { "Android 12 no BLUETOOTH_CONNECT permission. Should be revoked by user" }
            callback.onError(ConnectError.NO_PERMISSION)
            return
        }
        // The answer arrives later, in profileListener.onServiceConnected.
        bluetoothManager.adapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP)
    }
}
