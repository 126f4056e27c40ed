/*
 * Manages one Bluetooth sensor link: it routes link events to registered listeners, sends encoded
 * axis configurations and parses the sensor's replies. Outgoing data follows configure or a
 * fail-safe timeout, then transmitConfigs, the request queue, the queue listener installed by
 * connect, sendBytes and the link. Incoming frames arrive in the link's message handler, which
 * picks a path from arg1. Sensor frames go to handleResponse, control frames and result frames go
 * to handleRequest, and connection codes go to SensorDispatcher. responseRetries, reconnectCount,
 * secureMode and the fail-safe timer are changed by both the send path and the receive path, so a
 * reply can change how the next one is handled.
 */
package app.sensor3

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Bundle
import android.os.Message
import android.util.Log
import app.ble.BleCommandHandler
import app.ble.MessageHandler
import app.ble.gatt.GattUuids
import app.bytes.toHexString
import app.callback.ResponseCallback
import app.connectivity.ConnectableStatus
import app.sensor.MessageFactory
import app.sensor.RawMessage
import app.sensor.log.LogSink
import failsafe.FailSafeTimer
import headset.sensor.CapabilitiesMessage
import headset.sensor.DebugLogMessage
import headset.sensor.SensorDataMessage
import headset.sensor.SensorDataMapMessage
import headset.sensor.AxisConfigMessage
import headset.sensor.ConfigStateMessage
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import types.CommunicationError
import types.ConfigChangeReason
import types.ConnectionError
import types.DisconnectReason
import app.connectivity.SensorType
import ble.packet.MessageChecker
import ble.packet.SensorConfigEncoder as MessageEncoder
import protocol.frames.PacketQueue as RequestQueue
import packet.ActivityDataPacket
import packet.ClientIdPacket
import packet.DevicePacket
import packet.DictionaryPacket
import packet.ResultPacket
import packet.SettingsPacket
import telemetry.AxisConfig
import telemetry.DebugLogData
import telemetry.SensorData
import app.scan.ScanResultParser

/**
 * create is the validating entry point, since this constructor accepts any address and client id
 * as given.
 */
class SensorDevice(context: Context, sensorBluetoothAddress: String, clientId: ByteArray) {
    private val context: Context = context
    private val address: String = sensorBluetoothAddress
    private val clientId: ByteArray = clientId
    private val link: BleCommandHandler = BleCommandHandler(context)
    private val failSafe = FailSafeTimer()
    /**
     * Backed by a ConcurrentHashMap, so listeners can be added or removed while the handler is
     * iterating without a ConcurrentModificationException.
     */
    private val listeners = Collections.newSetFromMap(ConcurrentHashMap<SensorListener, Boolean>())
    private val requestQueue = RequestQueue()
    /**
     * Counts the resends left for the queue head after response timeouts. It starts at 5, so four
     * timeouts each resend (4, 3, 2, 1) and the fifth reaches 0, clears the queue and reports
     * RESPONSE_TIMEOUT.
     */
    private var responseRetries = 5

    /**
     * Set by configure, and only used when a non-secure ClientIdPacket matching clientId arrives.
     */
    private var configCallback: ResponseCallback? = null

    /**
     * Automatic reconnects left for the error codes 133, 257, 101 and 102, set by connect.
     */
    private var reconnectCount = 0

    /**
     * True when the last transmission came from a fail-safe timeout. A matching ClientIdPacket
     * then updates the timer instead of answering configCallback.
     */
    private var secureMode = false

    private var awaitingAck = false

    init {
        link.setUuidConfig(GattUuids())
        link.setCommandCallback(MessageChecker)
        // Only messages with what == 101 are acted on; any other what value is ignored.
        link.setMessageCallback(object : MessageHandler { // Inline the MessageHandler
            override fun handleMessage(message: Message) {
                when (message.what) {
                    101 -> {
                        when (message.arg1) {
                            0 -> for (listener in listeners) SensorDispatcher.dispatchMessage(listener, message)

                            // On a disconnect the queue is reset, the cache entry is dropped and
                            // the fail-safe is stopped, so no stale configuration is resent over a
                            // dead link.
                            1, 2, 3 -> {
                                requestQueue.reset()
                                for (listener in listeners) SensorDispatcher.dispatchMessage(listener, message)
                                SensorCache.removeSensor(address)
                                failSafe.stopTimeout()
                            }

                            -15 -> {
                                // A response timeout either resends the same head payload or, once
                                // retries are used up, drops everything queued.
                                responseRetries--
                                if (responseRetries > 0) {
                                    requestQueue.resendHead()
                                } else {
                                    responseRetries = 5
                                    requestQueue.clear()
                                    for (listener in listeners) listener.onCommandFailed(CommunicationError.RESPONSE_TIMEOUT)
                                }
                            }

                            13 -> {
                                // A bundle without raw bytes makes handleMessage return without
                                // any listener or log call.
                                val receivedData = (message.obj as Bundle).getByteArray("bundle_raw_data_key") ?: return
                                val msg = MessageFactory.parseSensor(receivedData)
                                handleResponse(msg)
                            }

                            14 -> {
                                val inData = (message.obj as Bundle).getByteArray("bundle_raw_data_key") ?: return
                                // An incoming control frame counts as the awaited reply, so the
                                // retry budget is refilled and the next queued payload is released
                                // before the frame is handled.
                                responseRetries = 5
                                requestQueue.sendNext()
                                val msg = MessageFactory.parseControl(inData)
                                handleRequest(msg)
                            }

                            17 -> {
                                val messageData = (message.obj as Bundle).getByteArray("bundle_raw_data_key") ?: return
                                // Result frames are wrapped directly as ResultPacket and do not
                                // advance the queue.
                                val res = ResultPacket(messageData)
                                handleRequest(res)
                            }

                            // With connect()'s default of 5, the first five of these errors
                            // reconnect silently with the same 10000 timeout and a reset queue,
                            // and the sixth is passed to listeners.
                            133, 257, 101, 102 -> {
                                if (reconnectCount <= 0) {
                                    for (listener in listeners) SensorDispatcher.dispatchMessage(listener, message)
                                } else {
                                    requestQueue.reset()
                                    reconnectCount--
                                    link.connect(address, 10000)
                                }
                            }

                            15 -> {
                                // a sensor with SoundAR switched off is reported and disconnected
                                val scanData = (message.obj as Bundle).getByteArray("bundle_raw_data_key")
                                val dataParser = ScanResultParser(null, scanData)
                                dataParser.parse()
                                // Any other connectable status leaves the link alone and tells
                                // listeners nothing.
                                if (dataParser.deviceExtra?.sensorServiceConnectable == ConnectableStatus.NOT_CONNECTABLE_SOUND_AR_OFF) {
                                    for (listener in listeners) listener.onErrorCode(ConnectionError.SOUNDAROFF, 15)
                                    link.disconnect()
                                }
                            }

                            else -> {
                                // Remaining codes go through dispatchMessage, which ignores codes
                                // it does not map.
                                for (listener in listeners) SensorDispatcher.dispatchMessage(listener, message)
                            }
                        }
                    }
                }
            }

        })
        link.setBleLogger(SensorLogger)
        link.setPayload(clientId)

        // When the timer expires, the pending configurations are re-encoded and sent again in
        // secure mode. A null map sends nothing.
        failSafe.setListener(object : FailSafeTimer.TimeoutListener { // Inline listener for fail-safe timer
            override fun onTimedOut(configs: HashMap<SensorType, AxisConfig>?) {
                configs?.let { transmitConfigs(it, true) }
            }
        })
    }

    fun addListener(listener: SensorListener) {
        listeners.add(listener)
    }

    /**
     * Sets the reconnect budget, starts the connection and wires the queue so each payload it
     * releases is written by sendBytes.
     */
    fun connect(reconnectCount:Int = 5) {
        this.reconnectCount = reconnectCount
        link.connect(address, 10000)
        requestQueue.setListener(object : RequestQueue.Listener {
            override fun onPayload(payload: ByteArray) {
                sendBytes(payload)
            }

        })
    }

    fun removeListener(listener: SensorListener) {
        listeners.remove(listener)
    }

    /**
     * Sends in non-secure mode, so the matching ClientIdPacket reply is reported to this callback.
     */
    fun configure(configs: HashMap<SensorType, AxisConfig>, callback: ResponseCallback) {
        configCallback = callback
        transmitConfigs(configs, false)
    }

    fun setLogging(enabled: Boolean, logSink: LogSink?) {
        SensorLogger.setLoggingEnabled(enabled)
        logSink?.let { SensorLogger.setListener(it) }
    }

    private fun sendBytes(bytes: ByteArray) {
        link.writePayload(bytes)
        SensorLogger.logOutgoing("[Link][Sensor][Common][->] ${bytes.toHexString()}")
    }

    /**
     * Payloads are not written here; the queue passes them to sendBytes through the listener set
     * in connect.
     */
    private fun sendPayload(message: ByteArray) {
        requestQueue.enqueue(message)
    }

    /**
     * Stops any running timeout before recording the new configs as pending, then enqueues. A
     * later timeout therefore resends this set and not an older one.
     */
    private fun transmitConfigs(configs: HashMap<SensorType, AxisConfig>, secure: Boolean) {
        val package1 = MessageEncoder.encodeSensorConfig(clientId, configs)
        failSafe.stopTimeout()
        failSafe.setPendingRequests(configs)
        secureMode = secure
        sendPayload(package1)
    }

    private fun handleResponse(message: RawMessage?) {
        // Frames the factory could not parse are dropped without logging.
        if (message == null) return

        when (message) {
            is CapabilitiesMessage -> SensorDispatcher.notifySensorResponse(null, message)
            is AxisConfigMessage -> for (listener in listeners) SensorDispatcher.notifyMapWithFailSafe(listener, message, failSafe)
            is SensorDataMapMessage -> {
                // Restarts the fail-safe before the map reaches listeners.
                failSafe.startTimeout()
                for (listener in listeners) SensorDispatcher.notifyMapAvailable(listener, message)
            }
            is SensorDataMessage -> {
                if (awaitingAck) {
                    awaitingAck = false
                    SensorDispatcher.notifyBooleanResult(null, SensorDispatcher.toSensorData(message))
                    // When consumed as an acknowledgement, the frame returns early and is not
                    // logged.
                    return
                } else {
                    SensorDispatcher.notifySensorConfigResult(null, message)
                }
            }
            is ConfigStateMessage -> SensorDispatcher.notifySensorAxis(null, message)
            is DebugLogMessage -> for (listener in listeners) SensorDispatcher.notifyListenerData(listener, message)
            else -> {}
        }
        SensorLogger.logIncoming("[Link][Sensor][Common][<] ${message.hexString}")
    }

    /**
     * Same shape as handleResponse, but for control packets. Early-return paths skip the log line
     * at the end.
     */
    private fun handleRequest(message: RawMessage?) {
        if (message == null) return

        when (message) {
            is ActivityDataPacket -> SensorDispatcher.notifyResponse(null, message)
            is DictionaryPacket -> SensorDispatcher.notifyMapResult(null, message)
            is ClientIdPacket -> {
                // In secure mode a matching id lets the packet's parse result start or stop the
                // timer, and a foreign id stops it. Neither case reaches configCallback.
                if (secureMode) {
                    if (message.matchesClientId(clientId)) {
                        SensorDispatcher.updateFailSafe(message, failSafe)
                    } else {
                        failSafe.stopTimeout()
                    }
                    return
                } else {
                    // A non-matching id in non-secure mode falls through and is only logged.
                    if (message.matchesClientId(clientId)) {
                        SensorDispatcher.notifyBoolWithFailSafe(configCallback, message, failSafe)
                        return
                    }
                }
            }
            is DevicePacket -> {
                if (awaitingAck) {
                    awaitingAck = false
                    SensorDispatcher.notifyBooleanResult(null, SensorDispatcher.toControlSensorData(message))
                    return
                } else {
                    SensorDispatcher.notifyConfigResult(null, message)
                }
            }
            is SettingsPacket -> SensorDispatcher.notifyAxis(null, message)
            is ResultPacket -> SensorDispatcher.notifyStatus(null, message)
            else -> {}
        }
        SensorLogger.logOutgoing("[Link][Sensor][Common][<-] ${message.hexString}")
    }

    /**
     * Receives the connection and notification events sent from the handler and from
     * SensorDispatcher.
     */
    interface SensorListener {
        fun onDataAvailable(reason: ConfigChangeReason, map: HashMap<SensorType, AxisConfig>)
        fun onMapReceived(map: HashMap<SensorType, SensorData?>)
        fun onFailure(error: CommunicationError)
        fun onCommandFailed(error: CommunicationError)
        fun onLinkFailure(reason: DisconnectReason)
        fun onNotifyInvalid(error: CommunicationError)
        fun onResultReceived(debugLogData: DebugLogData)
        fun onErrorCode(error: ConnectionError, code: Int)
        fun onConnected()
    }

    companion object {
        private const val VERSION = "2.0.0"

        val version: String
            get() = VERSION

        private fun isValidAddress(sensorBluetoothAddress: String): Boolean {
            val addr = sensorBluetoothAddress.uppercase(Locale.ROOT)
            return BluetoothAdapter.checkBluetoothAddress(addr)
        }

        /**
         * Accepts only a two-byte client id.
         */
        private fun isValidClientId(clientId: ByteArray): Boolean {
            return clientId.isNotEmpty() && clientId.size == 2
        }

        /**
         * Returns null on an invalid address or client id. The address is upper-cased with
         * Locale.ROOT before both the check and storage, so "aa:bb:cc:dd:ee:ff" is accepted and
         * kept as "AA:BB:CC:DD:EE:FF".
         */
        fun create(context: Context, sensorBluetoothAddress: String, clientId: ByteArray): SensorDevice? {
            if (!isValidAddress(sensorBluetoothAddress) || !isValidClientId(clientId)) {
                Log.e("SensorDevice", "failed to generate SensorDevice")
                return null
            }
            return SensorDevice(context, sensorBluetoothAddress.uppercase(Locale.ROOT), clientId)
        }
    }
}
