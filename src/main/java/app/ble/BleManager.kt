/*
 * Wraps one Android GATT connection and turns each connection change, callback and request outcome
 * into a Message with a numeric code, posted through messageHandler on GattManager's shared looper
 * thread to the MessageHandler set by setMessageCallBack. A caller starts with connectDevice, then
 * calls discoverServices, requestMtu, notification setup and characteristic reads or writes. Each
 * request reports a failure to start at once with a negative code, and the GATT callback later
 * reports the outcome. The gatt reference, serviceUuid and the connecting flag are shared by
 * callbacks and requests alike; connecting gates disconnect and local notification toggling.
 * GattManager's lock links descriptor writes to sendCommand, and closeGatt clears the
 * per-connection state after every disconnect.
 */
package app.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import androidx.annotation.RequiresPermission
import bluetooth.bundle.MessageFactory
import bytes2.startsWith
import bytes2.toHexString
import app.uuid.ConnectionServiceConst
import app.uuid.ConnectionUuids
import app.uuid.UuidConfig
import java.util.Locale
import java.util.Objects
import java.util.UUID

/**
 * Codes from MessageFactory.createMessage and createMessageWithBundle always use 100 as the first
 * argument; only the second argument, the code, varies between events.
 */
class BleManager(private val context: Context) {

    var logger: BleLogger? = null
    private var messageCallback: MessageHandler? = null

    private val tag = BleManager::class.java.toString()

    private var gatt: BluetoothGatt? = null
    private var serviceUuid: UUID? = null
    /**
     * Setters are private, so outside code only reads these flags; connectDevice sets them when
     * GattManager.connect succeeds, and closeGatt clears the last three.
     */
    var isConnected = false
        private set
    /**
     * Set true once the link is up, either from the STATE_CONNECTED callback or when connectDevice
     * reuses an existing GattManager connection; closeGatt does not reset it.
     */
    private var connecting = false
    var isBondPending = false
        private set
    var isReading = false
        private set
    var isNotifyPending = false
        private set

    private val gattConnTerminateLocalHost = 22
    private val gattError = 133
    private val connectTimeoutMs = 5000L
    private val gattFailure = BluetoothGatt.GATT_FAILURE

    private val bluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    /**
     * PUBLICATION mode lets racing threads each compute the adapter on first access but publishes
     * only one value.
     */
    private val adapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.PUBLICATION) { bluetoothManager.adapter }
    private val pairingStore = BondReceiverRegistrar()

    private val bondManager = BluetoothStateMonitor()
    /**
     * All three handlers share one looper, so delayed and immediate messages and the work they
     * trigger run one at a time on that thread.
     */
    private val callbackHandler = Handler(GattManager.thread.looper)
    private val messageHandler = Handler(GattManager.thread.looper) { message -> handleMessage(message) }
    private val workHandler = Handler(GattManager.thread.looper)

    private var gattCallback = object : BluetoothGattCallback() {
        @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            logger?.logIncoming("[BLE][Gatt] Change Gatt Connection State $status -> $newState")
            // States other than connected and disconnected are logged and otherwise ignored.
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    connecting = true
                    // The 50 ms delay queues code 0 behind anything already posted on the shared
                    // looper.
                    sendDelayedMessage(0, 50)
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Map the disconnect status to the code reported to the message callback
                    val messageId = when (status) {
                        8 -> 2
                        0x13 -> 2
                        gattError -> 133
                        gattFailure -> 257
                        gattConnTerminateLocalHost -> 3
                        else -> 1
                    }
                    // A disconnect after a completed connection reports the mapped code at once; a
                    // disconnect before one reports 102 instead, held back connectTimeoutMs (5000
                    // ms) for status 133 or GATT_FAILURE and sent immediately otherwise.
                    if (connecting) {
                        sendDelayedMessage(messageId, 0)
                        connecting = false
                    } else {
                        val timeout = if (status == gattError || status == gattFailure) connectTimeoutMs else 0L
                        sendDelayedMessage(102, timeout)
                    }
                    // Runs on every disconnect, whichever code was posted.
                    closeGatt()
                }
            }
        }

        @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            logger?.logIncoming("[BLE][Gatt] Services Discovered status:$status")
            // A missing service disconnects the link and reports -5; a found service reports 5,
            // the same code discoverServices sends when the service is already cached.
            val service: BluetoothGattService? = gatt?.getService(serviceUuid)
            if (service == null) disconnectGatt()
            val messageId = if (service == null) -5 else 5
            sendDelayedMessage(messageId, 0)
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            logger?.logIncoming("[BLE][Gatt] Mtu Changed status:$status $mtu")
            isConnected = false
            // Reports 4 on success and -4 otherwise, each tagged with serviceUuid.
            val messageId = if (gatt != null && status == BluetoothGatt.GATT_SUCCESS) 4 else -4
            sendUuidMessage(messageId, serviceUuid, null)
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic, status: Int) {
            // A failed read reports -16 with the characteristic's UUID; a successful read of any
            // characteristic other than the two checked below posts nothing.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                sendUuidMessage(-16, characteristic.uuid, null)
                return
            }
            logger?.logIncoming("[BLE][Gatt] Characteristic Read status:$status ${characteristic.value.toHexString()}")
            if (ConnectionServiceConst.secondaryCharacteristic == characteristic.uuid || ConnectionUuids.uuid() == characteristic.uuid) {
                sendUuidMessage(15, characteristic.uuid, characteristic.value)
                isNotifyPending = false
            }
        }


        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            logger?.logIncoming("[BLE][Gatt] Characteristic Write status:$status ${characteristic?.value.toHexString()}")
            // Success reports 10 with the written bytes; a failed status or a null value reports
            // -10 without data.
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic?.value != null) {
                sendUuidMessage(10, characteristic.uuid, characteristic.value)
                return
            }
            sendUuidMessage(-10, characteristic?.uuid, null)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
            logger?.logIncoming("[BLE][Gatt] Characteristic Changed ${characteristic?.value.toHexString()}")
            // Notifications report 12 with the new value; a null gatt or value reports -12.
            if (gatt != null && characteristic?.value != null) {
                sendUuidMessage(12, characteristic.uuid, characteristic.value)
                return
            }
            sendUuidMessage(-12, characteristic?.uuid, null)
        }


        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            logger?.logIncoming("[BLE][Gatt] Descriptor Write status:$status ${descriptor?.value.toHexString()}")
            // Releases the lock taken in setDescriptorNotification, whatever the status, so
            // sendCommand can write again.
            GattManager.setLocked(false)
            val success = status == BluetoothGatt.GATT_SUCCESS
            val messageId = getMessageStatus(success, descriptor?.value)
            sendUuidMessage(messageId, descriptor?.characteristic?.uuid, null)
        }
    }

    private fun getCharacteristic(serviceUuid: UUID, characteristicUuid: UUID): BluetoothGattCharacteristic? {
        Objects.requireNonNull(serviceUuid, "no valid service UUID provided")
        Objects.requireNonNull(characteristicUuid, "no valid characteristic provided")
        val service = gatt?.getService(serviceUuid)
        return service?.getCharacteristic(characteristicUuid)
    }

    /**
     * Codes: 8 or -8 when value per startsWith begins with ENABLE_NOTIFICATION_VALUE, 9 or -9 for
     * any other value, sign by success, and -999 when value is null. Example: a failed write of
     * DISABLE_NOTIFICATION_VALUE gives -9.
     */
    private fun getMessageStatus(success: Boolean, value: ByteArray?): Int {
        if (value == null) return -999
        val isNotify = value.startsWith(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        return if (success && isNotify) 8 else if (!success && isNotify) -8 else if (success && !isNotify) 9 else -9
    }

    /**
     * Returning true tells the Handler the message is consumed; with no callback set the message
     * is only logged.
     */
    private fun handleMessage(message: Message): Boolean {
        logger?.logIncoming("[BLE][Msg] ${message.arg1}")
        messageCallback?.handleMessage(message)
        return true
    }

    fun setMessageCallBack(messageCallBack: MessageHandler) {
        messageCallback = messageCallBack
    }

    /**
     * Reads two characters per byte, so "0aFF" becomes 0x0A, 0xFF; a non-hex pair throws
     * NumberFormatException, and an odd length leaves a last single digit parsed alone.
     */
    private fun hexToBytes(hexString: String): ByteArray {
        return hexString.chunked(2).map { it.uppercase(Locale.US).toInt(16).toByte() }.toByteArray()
    }

    fun clearReading() {
        isReading = false
    }

    /**
     * Listens for the adapter turning off, reported as code 100, then asks GattManager to connect
     * with callbacks on callbackHandler. When connect returns false and serviceUuid differs from
     * GattManager's, the existing GATT is adopted and code 0 is posted as if the link had just
     * come up. Otherwise, if already connecting, the GATT is closed and this method calls itself
     * again.
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun connectDevice(device: BluetoothDevice?) {
        bondManager.startListening(
            context,
            object : BluetoothStateMonitor.AdapterStateReceiver.StateListener {
                override fun onAdapterStateChanged(isEnabled: Boolean) {
                    if (isEnabled) return
                    sendDelayedMessage(100, 0)
                }
            }
        )
        if (GattManager.connect(context, device, gattCallback, callbackHandler)) {
            isConnected = true
            isBondPending = true
            isNotifyPending = true
            gatt = GattManager.getGatt()
            return
        }
        if (serviceUuid != GattManager.getServiceUuid()) {
            connecting = true
            gatt = GattManager.getGatt()
            sendDelayedMessage(0, 50)
            return
        }
        if (connecting) {
            closeGatt()
            connectDevice(device)
        }
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    private fun closeGatt() {
        gatt?.close()
        gatt = null
        GattManager.reset()
        bondManager.stopListening(context)
        pairingStore.unregister(context)
        isBondPending = false
        isReading = false
        isNotifyPending = false
    }

    /**
     * Carries no bundle; codes that need a UUID or data go through sendUuidMessage or
     * sendDeviceMessage.
     */
    private fun sendDelayedMessage(what: Int, delay: Long) {
        val message = MessageFactory.createMessage(100, what)
        messageHandler.sendMessageDelayed(message, delay)
    }

    private fun getBluetoothAdapter() = adapter

    /**
     * A null device, such as when the adapter is unavailable, still posts the code with an empty
     * bundle.
     */
    private fun sendDeviceMessage(what: Int, device: BluetoothDevice?) {
        val data = Bundle()
        if (device != null) {
            data.putAll(MessageFactory.createDeviceBundle(device))
        }
        messageHandler.sendMessage(MessageFactory.createMessageWithBundle(100, what, data))
    }

    /**
     * Raw data and UUID bundles are merged into one, each left out when null; the message is
     * posted without delay.
     */
    private fun sendUuidMessage(what: Int, uuid: UUID?, value: ByteArray?) {
        val data = Bundle()
        if (value != null) {
            data.putAll(MessageFactory.createRawDataBundle(value))
        }
        if (uuid != null) {
            data.putAll(MessageFactory.createUuidBundle(uuid))
        }
        val message = MessageFactory.createMessageWithBundle(100, what, data)
        messageHandler.sendMessage(message)
    }

    /**
     * Does not close the link itself: before connecting it reports 1 at once, afterwards it posts
     * 51 for the callback to act on; disconnectGatt is what tears the link down.
     */
    fun disconnect() {
        if (!connecting) {
            logger?.logOutgoing("[BLE][Device] Disconnection before connection is invalid")
            sendUuidMessage(1, serviceUuid, null)
            return
        }
        sendDelayedMessage(51, 0)
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun disconnectGatt() {
        gatt?.disconnect()
    }

    /**
     * The adapter rejects a malformed address with IllegalArgumentException.
     */
    private fun getRemoteDevice(address: String): BluetoothDevice? {
        return getBluetoothAdapter()?.getRemoteDevice(address)
    }

    fun requestConnection(bluetoothAddress: String) {
        sendDeviceMessage(50, getRemoteDevice(bluetoothAddress))
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun discoverServices(serviceUuid: UUID) {
        this.serviceUuid = serviceUuid
        GattManager.setServiceUuidIfAbsent(serviceUuid)
        if (gatt?.getService(serviceUuid) != null) {
            sendUuidMessage(5, serviceUuid, null)
            return
        }
        gatt?.discoverServices()
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun requestMtu(size: Int) {
        gatt?.requestMtu(size)
    }

    /**
     * Unlike notifyMtuReady, this message carries serviceUuid.
     */
    fun reportMtuFailure() {
        sendUuidMessage(-4, serviceUuid, null)
    }

    fun notifyMtuReady() {
        sendDelayedMessage(4, 0)
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun sendSetBondableMode(
        characteristic: BluetoothGattCharacteristic,
        clientId: ByteArray
    ): Boolean {
        logger?.logIncoming("[BLE][Gatt] Send Set Bondable Mode Command")
        // Payload: 0x01, first two client id bytes, 0x01, then the service UUID as raw bytes
        val header = ByteArray(0) + 0x01.toByte()
        val body = header + byteArrayOf(clientId[0], clientId[1])
        val payload = body + 0x01.toByte()
        val uuid = ConnectionServiceConst.ServiceUUID.toString()
        characteristic.value = payload + hexToBytes(uuid.replace("-", ""))
        val success = gatt?.writeCharacteristic(characteristic) ?: false
        if (!success) {
            Log.e(tag, "failed to write characteristic")
        }
        // Cleared whether or not the write started; the outcome comes later through
        // onCharacteristicWrite.
        isBondPending = false
        return success
    }

    /**
     * Only the secondary characteristic is reported, as code 15 with its value; unlike
     * onCharacteristicRead, this path also sets isReading.
     */
    fun handleCharacteristicRead(characteristic: BluetoothGattCharacteristic?) {
        if (characteristic != null && ConnectionServiceConst.secondaryCharacteristic == characteristic.uuid) {
            sendUuidMessage(15, characteristic.uuid, characteristic.value)
            isReading = true
            isNotifyPending = false
        }
    }

    fun handleCharacteristicWrite(characteristic: BluetoothGattCharacteristic?) {
        sendUuidMessage(10, characteristic?.uuid, characteristic?.value)
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun sendCommand(serviceUuid: UUID, charactersUuid: UUID, payload: ByteArray) {
        val characteristic = getCharacteristic(serviceUuid, charactersUuid)
        characteristic?.setValue(payload)
        if (characteristic == null) {
            Log.e(tag, "adb log send command characteristic null")
            sendUuidMessage(-10, charactersUuid, null)
        } else {
            // While a descriptor write holds the lock the command is dropped without any message,
            // though the payload is already set on the characteristic.
            if (GattManager.isLocked()) {
                return
            }
            if (gatt?.writeCharacteristic(characteristic) != true) {
                Log.e(tag, "adb log send command error")
                sendUuidMessage(-10, charactersUuid, null)
            }
        }
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun disableNotifyCharacteristic(serviceUuid: UUID, charactersUuid: UUID) {
        // Only toggles local notification delivery, reporting 7 or -7; no descriptor is written.
        if (!connecting) return
        val characteristic = getCharacteristic(serviceUuid, charactersUuid)
        if (setCharacteristicNotify(characteristic, false) != true) {
            sendUuidMessage(-7, charactersUuid, null)
            return
        }
        sendUuidMessage(7, charactersUuid, null)
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    private fun setCharacteristicNotify(
        characteristic: BluetoothGattCharacteristic?,
        enabled: Boolean
    ): Boolean? {
        // Returns false for a missing characteristic or one without the notify property, and null
        // when there is no gatt; callers treat both as failure.
        if (characteristic == null || (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) <= 0) return false
        return gatt?.setCharacteristicNotification(characteristic, enabled)
    }

    fun getPrimaryCharacteristic(): BluetoothGattCharacteristic? {
        return getCharacteristic(ConnectionServiceConst.ServiceUUID, ConnectionServiceConst.primaryCharacteristic)
    }

    fun getSecondaryCharacteristic(): BluetoothGattCharacteristic? {
        return getCharacteristic(ConnectionServiceConst.ServiceUUID, ConnectionServiceConst.secondaryCharacteristic)
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        // Stays true until clearReading or closeGatt; the read result is reported by
        // onCharacteristicRead.
        isReading = true
        gatt?.readCharacteristic(characteristic)
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun enableNotifyCharacteristic(serviceUuid: UUID, charactersUuid: UUID) {
        // Mirrors disableNotifyCharacteristic with codes 6 and -6.
        if (!connecting) return
        val characteristic = getCharacteristic(serviceUuid, charactersUuid)
        if (setCharacteristicNotify(characteristic, true) != true) {
            sendUuidMessage(-6, charactersUuid, null)
            return
        }
        sendUuidMessage(6, charactersUuid, null)
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun enableNotifications(serviceUuid: UUID, charactersUuid: UUID) {
        // Only a failure to start is reported here, as -8; the result of the write comes from
        // onDescriptorWrite.
        val characteristic = getCharacteristic(serviceUuid, charactersUuid)
        if (setDescriptorNotification(characteristic, UuidConfig.CLIENT_CONFIG.uuid(), true) != true) {
            Log.e(tag, "adb log Descriptor enable / disable error")
            sendUuidMessage(-8, charactersUuid, null)
        }
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun disableNotifications(serviceUuid: UUID, charactersUuid: UUID) {
        // Failure to start reports -9; completion comes from onDescriptorWrite.
        val characteristic = getCharacteristic(serviceUuid, charactersUuid)
        if (setDescriptorNotification(characteristic, UuidConfig.CLIENT_CONFIG.uuid(), false) != true) {
            Log.e(tag, "adb log Descriptor enable / disable error")
            sendUuidMessage(-9, charactersUuid, null)
        }
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    private fun setDescriptorNotification(
        characteristic: BluetoothGattCharacteristic?,
        descriptorUuid: UUID,
        enable: Boolean
    ): Boolean? {
        val descriptor = characteristic?.getDescriptor(descriptorUuid)
        descriptor?.setValue(
            if (enable) BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        )
        // A characteristic without the descriptor, or a null characteristic, fails before the lock
        // is taken.
        if (descriptor == null) return false
        logger?.logIncoming("[BLE][Gatt] Descriptor Write:${characteristic?.uuid}")
        // Set before the write so sendCommand holds back until onDescriptorWrite releases it, or
        // until the write fails to start.
        GattManager.setLocked(true)
        val written = gatt?.writeDescriptor(descriptor)
        if (written != true) GattManager.setLocked(false)
        return written
    }

    companion object {

    }
}
