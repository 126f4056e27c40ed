package app.system

import android.Manifest
import android.content.Context
import android.os.Build
import permission.hasPermission

object PermissionChecker {
    /**
     * Returns true if background location permission is granted,
     * false if denied, or null if not applicable (SDK < 29).
     */
    fun hasBackgroundLocationPermission(context: Context): Boolean? {
        // ACCESS_BACKGROUND_LOCATION exists only from API 29. Below that, null tells callers the
        // question does not apply rather than that it was denied.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            null
        }
    }
    /**
     * Returns true if calendar permission is granted, false if denied.
     */
    fun hasCalendarPermission(context: Context): Boolean {
        return context.hasPermission(Manifest.permission.READ_CALENDAR)
    }
    /**
     * Returns true if bluetooth connectivity is granted
     * or not needed (SDK < 31), false if denied.
     */
    fun hasBluetoothConnectPermission(context: Context): Boolean {
        // Before Android 12 (S), Bluetooth connect access is granted at install time, so true is
        // returned without checking.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.hasPermission(Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            true
        }
    }
    /**
     * Returns true if [ACCESS_FINE_LOCATION] permission is granted, false if denied.
     */
    fun hasFineLocationPermission(context: Context): Boolean {
        return context.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    /**
     * Returns true if bluetooth scanning is granted (SDK >= 31),
     * or if fine location is granted (SDK < 31), false if denied.
     */
    fun hasBluetoothScanPermission(context: Context): Boolean {
        // Before Android 12, Bluetooth scan results require fine location, so that permission
        // stands in for BLUETOOTH_SCAN.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.hasPermission(Manifest.permission.BLUETOOTH_SCAN)
        } else {
            context.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }
}
