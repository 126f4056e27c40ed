/*
 * Runs a Bluetooth LE scan and reports only the devices whose parsed unique id equals the short
 * SHA-1 hash of one of the allowed addresses passed to startScan. Each result is parsed, checked
 * against those hashes and then de-duplicated per device address, so the listener hears about an
 * address again only when its parsed data changes. A timeout posted on a dedicated handler thread
 * stops the scan and reports DISCOVER_TIMEOUT. stopScan or a new startScan cancels that timeout.
 * Scan failures and a disabled adapter go to the same listener as error types.
 */
package bluetooth.discovery

import android.Manifest
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import androidx.annotation.RequiresPermission
import app.bluetooth.scan.BluetoothScanner
import app.connectivity.DiscoverErrorType
import app.hashing.Sha1Hasher
import app.scan.ScanConfig
import device.extra.DeviceExtraData
import java.util.concurrent.ConcurrentHashMap
import app.scan.ScanResultParser

class DeviceDiscoverer(
    private val context: Context,
    private val listener: Listener,
) {
    private var allowedAddresses: Set<String> = emptySet()
    private val adapter = BluetoothScanner(context)
    private val scanThread = HandlerThread("DeviceDiscovererThread").apply { start() }
    private val handler = Handler(scanThread.looper)
    /**
     * Maps each device address to the last data reported for it; it is cleared at every startScan
     * so devices are reported again.
     */
    private val discoveredDevices = ConcurrentHashMap<String, DeviceExtraData>()

    interface Listener {
        fun onDiscoveryError(errorType: DiscoverErrorType)
        fun onDeviceFound(address: String, device: DeviceExtraData)
    }

    companion object Factory {
        fun create(context: Context, listener: Listener): DeviceDiscoverer {
            return DeviceDiscoverer(context, listener)
        }
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    private var scanCallback = object : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            listener.onDiscoveryError(DiscoverErrorType.DISCOVER_ERROR)
        }

        override fun onScanResult(
            callbackType: Int,
            result: ScanResult?
        ) {
            super.onScanResult(callbackType, result)
            if (result == null) return

            val parser = ScanResultParser(result, null)

            if (!parser.isValid()) return

            val parsedDeviceData = parser.parseDeviceData() ?: return
            val address = result.device?.address ?: return

            // Only devices whose id matches the hash of an allowed address are reported
            val allowed = allowedAddresses.any {
                // With an empty allowed set, any() is false and nothing is reported; every allowed
                // address is hashed again for each scan result.
                Sha1Hasher.shortSha1(it) == parsedDeviceData.getUniqueId()
            }
            if (!allowed) return

            // This skips repeated advertisements whose parsed data equals the last report for the
            // address, as judged by DeviceExtraData's equals.
            if (discoveredDevices[address] == parsedDeviceData) return

            discoveredDevices[address] = parsedDeviceData
            listener.onDeviceFound(address, parsedDeviceData)
        }
    }

    private val timeoutRunnable = object : Runnable {
        @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
        override fun run() {
            // If Bluetooth is off, the listener gets BLUETOOTH_DISABLED instead of
            // DISCOVER_TIMEOUT, and stopScan is not called.
            if (!checkBluetoothEnabled()) return

            val scanner = adapter.leScanner
            scanner?.stopScan(scanCallback)
            listener.onDiscoveryError(DiscoverErrorType.DISCOVER_TIMEOUT)
        }
    }

    /**
     * isBluetoothEnabled is nullable. For true the result is true. For false, BLUETOOTH_DISABLED
     * is reported and the result is false. For null, the result is false and nothing is reported.
     */
    private fun checkBluetoothEnabled(): Boolean {
        val isEnabled = adapter.isBluetoothEnabled
        isEnabled?.let {
            if (!it) {
                listener.onDiscoveryError(DiscoverErrorType.BLUETOOTH_DISABLED)
                return false
            }
            return true
        }
        return false
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    fun startScan(bluetoothA2DPAddressArray: Set<String>, timeoutMillis: Long) {
        discoveredDevices.clear()
        allowedAddresses = bluetoothA2DPAddressArray
        // This cancels a timeout left from an earlier scan so it cannot stop or time out the new
        // one.
        handler.removeCallbacks(timeoutRunnable)

        if (!checkBluetoothEnabled()) return

        // When leScanner is null, no scan starts, but the timeout below is still posted.
        adapter.leScanner?.let {
            it.startScan(
                ScanConfig.scanFilters,
                ScanConfig.scanSettings,
                scanCallback
            )
        }

        // A zero or negative timeout posts nothing, so the scan runs until stopScan is called.
        if (timeoutMillis > 0) {
            handler.postDelayed(timeoutRunnable, timeoutMillis)
        }
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    fun stopScan() {
        handler.removeCallbacks(timeoutRunnable)

        // With Bluetooth off, this also reports BLUETOOTH_DISABLED and leaves the scanner
        // untouched.
        if (!checkBluetoothEnabled()) return

        adapter.leScanner?.stopScan(scanCallback)
    }
}
