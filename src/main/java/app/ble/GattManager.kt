package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the one GATT connection of the process and the thread whose looper runs every GATT
 * callback and link message. Several links (the app link, the sensor link) share the connection:
 * each one's callback gets every GATT event, and a link that comes later reuses the connection.
 */
object GattManager {
    val thread: HandlerThread by lazy { HandlerThread("GattManager").apply { start() } }

    private var gatt: BluetoothGatt? = null
    private var serviceUuid: UUID? = null
    private var locked = false
    private val callbacks = CopyOnWriteArraySet<BluetoothGattCallback>()

    private val fanOut = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
            callbacks.forEach { it.onConnectionStateChange(gatt, status, newState) }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) =
            callbacks.forEach { it.onServicesDiscovered(gatt, status) }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) =
            callbacks.forEach { it.onMtuChanged(gatt, mtu, status) }

        @Deprecated("The links read characteristic.value")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
            callbacks.forEach { @Suppress("DEPRECATION") it.onCharacteristicRead(gatt, characteristic, status) }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
            callbacks.forEach { it.onCharacteristicWrite(gatt, characteristic, status) }

        @Deprecated("The links read characteristic.value")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) =
            callbacks.forEach { @Suppress("DEPRECATION") it.onCharacteristicChanged(gatt, characteristic) }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            callbacks.forEach { it.onDescriptorWrite(gatt, descriptor, status) }
    }

    /** Returns true when a new connection was started, false when one is already held (then [callback] joins it). */
    @Synchronized
    fun connect(context: Context, device: BluetoothDevice?, callback: BluetoothGattCallback, handler: Handler): Boolean {
        if (device == null) return false
        callbacks.add(callback)
        if (gatt != null) return false
        gatt = device.connectGatt(context, false, fanOut, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK, handler)
        return gatt != null
    }

    fun getGatt(): BluetoothGatt? = gatt

    fun getServiceUuid(): UUID? = serviceUuid

    @Synchronized
    fun setServiceUuidIfAbsent(uuid: UUID) {
        if (serviceUuid == null) serviceUuid = uuid
    }

    fun setLocked(value: Boolean) {
        locked = value
    }

    fun isLocked(): Boolean = locked

    @Synchronized
    fun reset() {
        gatt = null
        serviceUuid = null
        locked = false
        callbacks.clear()
    }
}
