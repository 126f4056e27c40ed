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
     * Read from the adapter on each access, so a scanner that appears once Bluetooth is on is found.
     */
    val leScanner: BluetoothLeScanner? get() = adapter?.bluetoothLeScanner

    val isBluetoothEnabled: Boolean? get() = adapter?.isEnabled
}
