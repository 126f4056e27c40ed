package app.bluetooth.scan

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context

/**
 * Utility class for Bluetooth Low Energy (BLE) hardware interaction.
 */
class BluetoothScanner(private val context: Context) {
    private val adapter: BluetoothAdapter? by
        lazy(LazyThreadSafetyMode.PUBLICATION) {
            (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        }

    /**
     * Read once at construction, which resolves the lazy adapter straight away; later adapter
     * state changes are not reflected here.
     */
    val leScanner: BluetoothLeScanner? = adapter?.bluetoothLeScanner

    val isBluetoothEnabled: Boolean? get() = adapter?.isEnabled
}
