/*
 * Drives one headset connection through a state machine. scheduleReconnect scans for the BLE
 * address behind an A2DP address, connect opens the BleCommandHandler link with optional retries,
 * and send writes encoded frames only while CONNECTED. Link reports arrive with what = 101 and are
 * posted to the main looper. There, onLinkMessage moves the state, saves the connection info and
 * hands decoded frames to the listeners. Every state change goes through moveTo, which leaves the
 * state unchanged when StateTransition.resolveState returns null.
 */
package app.ble3

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.ble.BleCommandHandler
import app.ble.CommandCallback
import app.ble.MessageHandler
import app.ble.command.AppLinkageCodec
import app.ble.command.AppLinkageCommand
import app.ble.command.CommandType
import app.ble.command.HeadphoneMessage
import app.ble.command.MessageCodec
import app.ble.error.CommandError
import app.ble.error.ConnectError
import app.ble.error.DiscoverError
import app.connectivity.DiscoverErrorType
import app.log.Logger
import bluetooth.discovery.DeviceDiscoverer
import bluetooth.uuid.BleServiceUuids
import connection.ConnectionInfo
import connection.ConnectionInfoRepository
import device.extra.DeviceExtraData
import java.util.concurrent.CopyOnWriteArraySet
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The link to the headphones' app-link service: scans for the headset that is connected over A2DP,
 * connects to it over BLE, sends [HeadphoneMessage] commands and [AppLinkageCommand] requests in the frames of
 * [MessageCodec] and [AppLinkageCodec], and hands what the headset sends to the listeners. Frames
 * whose first byte is a [CommandType] code are app-linkage frames; all others are [HeadphoneMessage] frames.
 * Listener calls run on the main looper.
 */
class BleConnectionManager(private val context: Context) : BleController, KoinComponent {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val link = BleCommandHandler(context)
    private val scanListeners = CopyOnWriteArraySet<ScanListener>()
    private val connectionListeners = CopyOnWriteArraySet<ConnectionListener>()

    private var state = ConnectionState.DISCONNECTED
    private var lastResult = ResultCode.UNKNOWN
    private var bleAddress: String? = null
    /**
     * How many more connect attempts follow a failed one. It is set from connect's retryCount (0
     * when null) and spent in onLinkMessage.
     */
    private var retriesLeft = 0
    /** A2DP address of the headset found by the last scan, keyed by its BLE address. */
    private val a2dpAddresses = mutableMapOf<String, String>()

    private val connectionInfoRepo: ConnectionInfoRepository by inject()

    /**
     * Looked up on each access. It is null when the device has no Bluetooth adapter, and connect
     * and scheduleReconnect treat that like a disabled adapter.
     */
    private val adapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    private var scanAddress: String? = null
    private val discoverer by lazy {
        DeviceDiscoverer.create(context, object : DeviceDiscoverer.Listener {
            override fun onDiscoveryError(errorType: DiscoverErrorType) = onMain { onScanFailed(errorType) }
            override fun onDeviceFound(address: String, device: DeviceExtraData) = onMain { onScanFound(address, device) }
        })
    }

    init {
        link.setUuidConfig(BleServiceUuids())
        link.setCommandCallback(object : CommandCallback {
            // A reply is a HeadphoneMessage response frame: response codes have the high bit set and are not
            // event codes (0xC0 and above).
            override fun accepts(rawData: ByteArray?): Boolean {
                // The first byte is masked to 0..255, so 0x90 reads as 144, not -112, and a null
                // or empty frame is not a reply. Accepted frames cancel the link's response
                // timeout and are reported as replies.
                val code = rawData?.firstOrNull()?.toInt()?.and(0xFF) ?: return false
                return code in 0x80..0xBF
            }
        })
        link.setMessageCallback(object : MessageHandler {
            override fun handleMessage(message: Message) {
                // Only the link's what = 101 reports carry codes. The bytes are taken from the
                // bundle before the post.
                if (message.what == 101) onMain { onLinkMessage(message.arg1, (message.obj as? Bundle)?.getByteArray("bundle_raw_data_key")) }
            }
        })
    }

    /**
     * The checks run before any state change, so a disabled adapter or malformed address only
     * warns the scan listeners, on the caller's thread. A refused move to CONNECTING returns
     * without touching bleAddress or the retry count.
     */
    override fun connect(device: String, retryCount: Int?) {
        Logger.d("connect $device")
        val adapter = adapter
        if (adapter == null || !adapter.isEnabled) {
            scanListeners.forEach { it.onScanWarning(DiscoverError.BLUETOOTH_NOT_ENABLED) }
            return
        }
        if (!BluetoothAdapter.checkBluetoothAddress(device)) {
            scanListeners.forEach { it.onScanWarning(DiscoverError.INVALID_BLUETOOTH_ADDRESS) }
            return
        }
        if (!moveTo(ConnectionState.CONNECTING)) return
        bleAddress = device
        retriesLeft = retryCount ?: 0
        scanListeners.forEach { it.onTimeout() }
        // After CONNECT_TIMEOUT_MS the link reports code 101, which takes the retry path in
        // onLinkMessage.
        link.connect(device, CONNECT_TIMEOUT_MS)
    }

    override fun disconnect() {
        if (!moveTo(ConnectionState.DISCONNECTING)) return
        link.disconnect()
    }

    override fun startScan() {
        // Repeats the last scan with no delay. Before any scheduleReconnect, scanAddress is null
        // and nothing happens.
        scanAddress?.let { scheduleReconnect(it, 0) }
    }

    override fun stopScan() {
        if (state != ConnectionState.SCANNING) return
        discoverer.stopScan()
        moveTo(ConnectionState.DISCONNECTED)
        scanListeners.forEach { it.onScanStopped() }
    }

    /** Scans for the BLE side of the headset connected over A2DP at [address], for [delayMillis]. */
    override fun scheduleReconnect(address: String, delayMillis: Long) {
        if (adapter?.isEnabled != true) {
            scanListeners.forEach { it.onScanWarning(DiscoverError.BLUETOOTH_NOT_ENABLED) }
            return
        }
        if (!moveTo(ConnectionState.SCANNING)) return
        scanAddress = address
        scanListeners.forEach { it.onScanStarted() }
        discoverer.startScan(setOf(address), delayMillis)
    }

    override fun setScanListener(listener: ScanListener?) {
        listener?.let { scanListeners.add(it) }
    }

    override fun removeScanListener(listener: ScanListener?) {
        listener?.let { scanListeners.remove(it) }
    }

    override fun setConnectionListener(listener: ConnectionListener?) {
        listener?.let { connectionListeners.add(it) }
    }

    override fun removeConnectionListener(listener: ConnectionListener?) {
        listener?.let { connectionListeners.remove(it) }
    }

    override fun sendCommand(command: HeadphoneMessage) {
        send(MessageCodec.encode(command))
    }

    override fun sendRequest(request: AppLinkageCommand) {
        send(AppLinkageCodec.encode(request))
    }

    override fun getConnectionState(): ConnectionState = state

    override fun getLastResult(): ResultCode = lastResult

    private fun send(frame: ByteArray) {
        // Frames written while not CONNECTED are dropped and reported as COMMAND_SEND_FAILED;
        // nothing is queued for later.
        if (state != ConnectionState.CONNECTED) {
            Logger.w("not connected, frame dropped")
            connectionListeners.forEach { it.onError(CommandError.COMMAND_SEND_FAILED) }
            return
        }
        link.writePayload(frame)
    }

    private fun moveTo(newState: ConnectionState): Boolean {
        val resolved = StateTransition.resolveState(state, newState) ?: return false
        state = resolved
        return true
    }

    private fun onScanFound(address: String, device: DeviceExtraData) {
        if (state != ConnectionState.SCANNING) return
        // Remembers which A2DP address this BLE address was found for; onLinkMessage saves the
        // pair when a connect to this BLE address succeeds.
        scanAddress?.let { a2dpAddresses[address] = it }
        scanListeners.forEach { it.onEvent(address, device) }
        // The scan ends at the first match and the state drops to DISCONNECTED; nothing here
        // connects to the found address.
        discoverer.stopScan()
        moveTo(ConnectionState.DISCONNECTED)
        scanListeners.forEach { it.onScanStopped() }
    }

    private fun onScanFailed(errorType: DiscoverErrorType) {
        // Only a running scan is ended, but the listeners get the warning and onScanStopped in any
        // state.
        if (state == ConnectionState.SCANNING) moveTo(ConnectionState.DISCONNECTED)
        val error = when (errorType) {
            DiscoverErrorType.BLUETOOTH_DISABLED -> DiscoverError.BLUETOOTH_NOT_ENABLED
            DiscoverErrorType.DISCOVER_TIMEOUT -> DiscoverError.DISCOVER_TIMEOUT
            DiscoverErrorType.DISCOVER_ERROR -> DiscoverError.DISCOVER_ERROR
            DiscoverErrorType.UNKNOWN_ERROR -> DiscoverError.UNKNOWN_ERROR
        }
        scanListeners.forEach {
            it.onScanWarning(error)
            it.onScanStopped()
        }
    }

    private fun onLinkMessage(code: Int, bytes: ByteArray?) {
        when (code) {
            0 -> {
                // A connected report that StateTransition refuses is dropped without saving
                // anything or notifying listeners.
                if (!moveTo(ConnectionState.CONNECTED)) return
                lastResult = ResultCode.SUCCESS
                val address = bleAddress
                val previous = connectionInfoRepo.load()
                // The A2DP address comes from the last scan's match for this BLE address. Failing
                // that, the saved one is kept only if it was saved for the same BLE address;
                // otherwise it becomes null. The name falls back to the saved one when the adapter
                // gives none.
                connectionInfoRepo.save(
                    ConnectionInfo(
                        a2dpAddress = address?.let { a2dpAddresses[it] } ?: previous.a2dpAddress.takeIf { previous.bleAddress == address },
                        bleAddress = address,
                        deviceName = adapter?.getRemoteDevice(address)?.name ?: previous.deviceName,
                    )
                )
                scanListeners.forEach { it.onConnected() }
                sendCommand(HeadphoneMessage.GetCapabilitiesRequest)
            }
            // Both event frames (13) and accepted replies (14) go through dispatch; a report
            // without bytes is ignored.
            13, 14 -> bytes?.let { dispatch(it) }
            -15 -> connectionListeners.forEach { it.onError(CommandError.RESPONSE_TIMEOUT) }
            -10 -> connectionListeners.forEach { it.onError(CommandError.COMMAND_SEND_FAILED) }
            101, 102, 133, 257 -> {
                val address = bleAddress
                // Retries happen only while still CONNECTING. With retryCount 2, the first two
                // failures each start another link.connect, and the third falls through to the
                // error path. A failure after CONNECTED never retries.
                if (state == ConnectionState.CONNECTING && retriesLeft > 0 && address != null) {
                    retriesLeft--
                    link.connect(address, CONNECT_TIMEOUT_MS)
                    return
                }
                val wasConnected = state == ConnectionState.CONNECTED
                moveTo(ConnectionState.DISCONNECTED)
                lastResult = ResultCode.ERROR
                if (wasConnected) {
                    scanListeners.forEach { it.onDisconnected() }
                } else {
                    val error = if (code == 101) ConnectError.CONNECT_TIMEOUT else ConnectError.CONNECT_FAIL
                    scanListeners.forEach { it.onDiscoverError(error) }
                }
            }
            1, 2, 3, 100 -> {
                // Skipped when already DISCONNECTED, so a disconnect report that follows the
                // failure path above does not notify listeners a second time.
                if (state == ConnectionState.DISCONNECTED) return
                moveTo(ConnectionState.DISCONNECTED)
                scanListeners.forEach { it.onDisconnected() }
            }
        }
    }

    private fun dispatch(frame: ByteArray) {
        if (frame.isEmpty()) {
            connectionListeners.forEach { it.onError(CommandError.NOTIFY_DATA_INVALID) }
            return
        }
        // Frames whose first byte is either code go to AppLinkageCodec and never reach
        // MessageCodec.
        if (frame[0] == CommandType.AUTO_TRIGGER.code || frame[0] == CommandType.MEDIATION.code) {
            val request = AppLinkageCodec.decode(frame)
            if (request == null) {
                connectionListeners.forEach { it.onError(CommandError.NOTIFY_DATA_INVALID) }
                return
            }
            connectionListeners.forEach { it.onCommandResult(request) }
            return
        }
        val message = MessageCodec.decode(frame)
        if (message == null) {
            connectionListeners.forEach { it.onError(CommandError.NOTIFY_DATA_INVALID) }
            return
        }
        // The capability response is saved before the listeners hear of it, so a listener reading
        // the repository sees the new data.
        if (message is HeadphoneMessage.GetCapabilitiesResponse) connectionInfoRepo.saveCapability(message.data)
        connectionListeners.forEach { it.onCommand(message) }
    }

    private fun onMain(block: () -> Unit) {
        mainHandler.post(block)
    }

    companion object {
        private const val CONNECT_TIMEOUT_MS = 10000L
    }
}
