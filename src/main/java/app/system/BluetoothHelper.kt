package app.system

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import app.log.LogLevel
import app.log.Logger

object BluetoothHelper {

    /**
     * Returns the name of the Bluetooth device with the given address.
     * On Android 12 (S) and above, returns "Unknown" if the BLUETOOTH_CONNECT
     * permission is not granted.
     *
     * @param context The app Context.
     * @param connectedBleAddress The address of the connected device.
     * @return The name of the Bluetooth device, or "Unknown" if not available.
     */
    @SuppressLint("MissingPermission")
    fun getConnectedDeviceName(context: Context, connectedBleAddress: String): String {
        // Returns before the adapter is touched. Below Android 12 the check always passes.
        if (!PermissionChecker.hasBluetoothConnectPermission(context)) return "Unknown"

        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // getRemoteDevice throws IllegalArgumentException for a malformed address. For a valid
        // address it returns a device object even if nothing is connected.
        val device =
            bluetoothManager.adapter.getRemoteDevice(connectedBleAddress)

        // The name is null when the system has no name for the device, so the same "Unknown"
        // fallback applies.
        return device.name ?: "Unknown"
    }

    /**
     * Checks whether a device with [targetAddress] is bonded using [BluetoothAdapter.bondedDevices].
     * On Android 12 (S) and above, the BLUETOOTH_CONNECT permission must be granted to view bonded devices.
     * If permission is not granted, the method logs a warning and returns null.
     *
     * @param context The application context.
     * @param targetAddress The MAC address of the device to search for.
     * @return true if the device is bonded, false if not, or null if permission is missing on Android 12+.
     */
    @SuppressLint("MissingPermission")
    fun isDeviceBonded(context: Context, targetAddress: String?): Boolean? {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter

        // Null means "cannot tell", which keeps a missing permission apart from false (not
        // bonded).
        if (!PermissionChecker.hasBluetoothConnectPermission(context)) {
            Logger.write(
                LogLevel.Warning,
                "Android >= 12 and no BLUETOOTH_CONNECT permission granted"
            )
            return null
        }

        val bondedDevices =
            bluetoothAdapter.bondedDevices
        // A null bonded set is treated the same as an empty one, so the result is false.
        bondedDevices?.forEach { device ->
            Logger.write(LogLevel.Debug, "bondedDevice ${device.address}")
            // This is an exact, case-sensitive string match. A null targetAddress never matches.
            if (device.address == targetAddress) {
                return true
            }
        }

        return false
    }
}
