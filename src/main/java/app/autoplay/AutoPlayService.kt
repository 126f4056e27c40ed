/*
 * Drives one BLE device, identified by an address and a two-byte client id. Each command is built
 * by an opcode encoder and placed on a PacketQueue. The queue's listener, installed by
 * startSession, writes each payload to the transport. Every transport message arrives in one
 * handler and is routed by its arg1 status. Connection results go to the ConnectionCallback.
 * Replies (status 14) advance the queue and are decoded and routed by type to the
 * ResponseCallback, as are device events (status 13). A successful connect enqueues the connect
 * packet, and statuses 1 to 3 clear the queue and remove the service from ServiceRegistry.
 */
package app.autoplay

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Bundle
import android.os.Message
import android.util.Log
import app.connectivity.ConnectableStatus
import app.packet2.AckResponse
import app.packet2.ByteListResponse
import app.packet2.CurrentTimeResponse
import app.packet2.DataPairResponse
import app.packet2.DetailResponse
import app.packet2.DeviceModeResponse
import app.packet2.FlagResponse
import app.packet2.ListResponse
import app.packet2.LongPayloadResponse
import app.packet2.ModeResponse
import app.packet2.NameResponse
import app.packet2.NamedResponse
import app.packet2.ParamsResponse
import app.packet2.ConnectResponse
import app.packet2.NotifyAlarmData
import app.packet2.VolumeResponse
import app.packet2.SpeakerStatusResponse
import app.packet2.PayloadResponse
import app.packet2.RawResponse
import app.packet2.RecordListResponse
import app.packet2.RecordsFlagResponse
import app.packet2.SegmentResponse
import app.packet2.StatusResponse
import bluetooth.uuid.BleServiceUuids
import app.bytes.toHexString
import app.events.AlarmEventData
import app.events.AlarmInfoData
import app.events.AlarmNotifyData
import app.events.AlarmSettingChangedEvent
import app.events.AlarmUpdateData
import app.events.ClientIdEvent
import app.events.RingingAlarmChangedEvent
import app.events.SpeakerSetData
import app.events.SpeakerStatusChangedEvent
import app.events.StateData
import app.events.StateNotifyData
import app.events.StatusEventData
import headset.state.ConnectError
import headset.state.ErrorType
import headset.state.InteractionMode
import callback.ConnectionCallback
import callback.ResponseCallback
import app.ble.BleCommandHandler
import app.ble.MessageHandler
import app.sensor.RawMessage as BaseRawMessage
import app.message.RawMessageFactory
import protocol.frames.CommandCallbackHandler
import protocol.frames.DataPacketEncoder
import protocol.frames.FlagEncoder
import protocol.frames.ModeEncoder
import protocol.frames.Opcode6Encoder
import protocol.frames.Opcode9Encoder
import protocol.frames.Opcode20Encoder
import protocol.frames.Opcode21Encoder
import protocol.frames.Opcode22Encoder
import protocol.frames.PacketQueue
import protocol.frames.ShortIdPacketEncoder
import protocol.frames.TriggerEncoder
import app.scan.ScanResultParser

/**
 * The constructor is private, so instances come only from create, which validates its arguments
 * first.
 */
class AutoPlayService private constructor(
    private val context: Context,
    private val address: String,
    private val clientId: ByteArray,
) {
    companion object {
        val version: String get() = "2.0.0"
        fun create(
            context: Context,
            deviceBluetoothAddress: String,
            clientId: ByteArray
        ): AutoPlayService? {
            // Returns null and logs an error when either check fails; a three-byte client id, for
            // example, yields null.
            return if (isValidAddress(deviceBluetoothAddress) && isValidClientId(clientId)) {
                AutoPlayService(context, deviceBluetoothAddress, clientId)
            } else {
                Log.e("AutoPlayService", "Failed to generate AutoPlayService")
                null
            }
        }
        /**
         * Accepts exactly two bytes, such as byteArrayOf(0x01, 0x02); any other length is
         * rejected.
         */
        private fun isValidClientId(clientId: ByteArray): Boolean = clientId.isNotEmpty() && clientId.size == 2
        private fun isValidAddress(deviceBluetoothAddress: String): Boolean {
            // BluetoothAdapter.checkBluetoothAddress accepts only uppercase hex, so a lowercase
            // address such as aa:bb:cc:dd:ee:ff passes after uppercasing; the original string is
            // still the one stored and used to connect.
            val address = deviceBluetoothAddress.uppercase()
            return BluetoothAdapter.checkBluetoothAddress(address)
        }
    }

    private val transport = BleCommandHandler(context)
    private var connectListener: ConnectionCallback? = null
    private var eventListener: ResponseCallback? = null
    private val codec = PacketQueue()
    /**
     * Reconnect attempts left after a connection failure; startSession sets it and resetRetries
     * zeroes it.
     */
    private var retryCount = 0
    /**
     * Timeouts tolerated for the packet at the head of the queue; a reply or running out restores
     * it to 5.
     */
    private var remainingAttempts = 5

    init {
        transport.setUuidConfig(BleServiceUuids())
        transport.setCommandCallback(CommandCallbackHandler)
        transport.setMessageCallback(object : MessageHandler {
            override fun handleMessage(message: Message) {
                // Only messages with what 101 carry a status in arg1; all others are ignored.
                if (message.what != 101) return
                when (val status = message.arg1) {
                    // No response in time: resend until the attempts run out
                    -15 -> {
                        // Predecrement means that, starting from 5, the first four timeouts resend
                        // the head packet and the fifth reports RESPONSE_TIMEOUT.
                        if (--remainingAttempts > 0) {
                            codec.resendHead()
                        } else {
                            // The budget is restored before moving on, so the next queued packet
                            // gets all five attempts.
                            remainingAttempts = 5
                            codec.retryIfQueued()
                            connectListener?.onError(ErrorType.RESPONSE_TIMEOUT)
                        }
                    }
                    // Connection failed: reconnect while retries remain
                    133,
                    257,
                    101,
                    102 -> {
                        // With startSession(5), five failures trigger a reconnect each, and the
                        // sixth is reported to the connection callback.
                        if (retryCount > 0) {
                            // The queue is cleared before reconnecting, then the same 60-second
                            // connect is issued as in startSession.
                            codec.clear()
                            retryCount--
                            transport.connect(address, 60000L)
                        } else {
                            ResponseDispatcher.handleConnectionMessage(connectListener, message)
                        }
                    }
                    0 -> {
                        ResponseDispatcher.handleConnectionMessage(connectListener, message)
                        // Once the connection callback has seen status 0, the connect packet with
                        // this client id is queued.
                        sendConnect()
                    }
                    // Connection ended: drop this service from the registry
                    1,
                    2,
                    3 -> {
                        codec.clear()
                        ResponseDispatcher.handleConnectionMessage(connectListener, message)
                        // Removing the entry makes the next ServiceRegistry.getOrCreate for this
                        // address build a new service.
                        ServiceRegistry.release(address)
                    }
                    // Scan data: disconnect when the device reports sound AR off
                    15 -> {
                        val data =
                            (message.obj as Bundle).getByteArray("bundle_raw_data_key")
                        // The scan bytes are parsed with a null first argument; only the autoplay
                        // connectable flag in the extra data is read.
                        val scan = ScanResultParser(null, data)
                        scan.parse()
                        val connectable = scan.extraData()?.autoplayServiceConnectable
                        // Any other connectable value is ignored; the callback receives status 15
                        // as its second argument.
                        if (connectable == ConnectableStatus.NOT_CONNECTABLE_SOUND_AR_OFF) {
                            connectListener?.onEvent(ConnectError.SOUNDAROFF, status)
                            transport.disconnect()
                        }
                    }
                    // Reply to a queued command
                    14 -> {
                        // If the bundle holds no bytes, the handler returns without resetting
                        // attempts or advancing the queue.
                        val data =
                            (message.obj as Bundle).getByteArray("bundle_raw_data_key")
                                ?: return
                        // A reply resets the timeout budget and releases the next queued packet
                        // before the reply itself is dispatched.
                        remainingAttempts = 5
                        codec.sendNext()
                        dispatchOutbound(RawMessageFactory.decodeReply(data))
                    }
                    // Event sent by the device
                    13 -> {
                        val data =
                            (message.obj as Bundle).getByteArray("bundle_raw_data_key")
                                ?: return
                        // Device events do not touch the queue or the timeout budget.
                        dispatchInbound(RawMessageFactory.decodeEvent(data))
                    }
                    else -> {
                        ResponseDispatcher.handleConnectionMessage(connectListener, message)
                    }
                }
            }
        })
        transport.setBleLogger(AutoPlayLogger)
        // The client id is handed to the transport as its payload and also stored globally, so the
        // most recently constructed service sets what ClientIdStore matches.
        transport.setPayload(clientId)
        ClientIdStore.setStoredClientId(clientId)
    }

    /**
     * Connects with a 60000 ms timeout and allows count reconnects on failure; the queue listener
     * set here is the only path from queued packets to sendRaw.
     */
    fun startSession(count: Int = 5) {
        retryCount = count
        transport.connect(address, 60000L)
        codec.setListener(object : PacketQueue.Listener {
            override fun onPayload(payload: ByteArray) {
                sendRaw(payload)
            }
        })
    }

    /**
     * The queue is reset before disconnecting, so pending commands are not written afterwards.
     */
    fun release() {
        codec.reset()
        transport.disconnect()
    }

    /**
     * With no retries left, the next connection failure goes straight to the connection callback.
     */
    fun resetRetries() {
        retryCount = 0
    }

    fun sendStatusRequest() {
        sendPacket(Opcode22Encoder.encode(clientId))
    }

    fun setTargetTrigger(targetId: ByteArray, triggerData: ByteArray) {
        sendPacket(TriggerEncoder.encode(targetId, triggerData, clientId))
    }

    /**
     * Only a ConnectionCallback or a ResponseCallback is kept, and any other object is ignored; an
     * object implementing both is stored only as the connection callback.
     */
    fun setListener(listener: Any) {
        if (listener is ConnectionCallback) connectListener = listener
        else if (listener is ResponseCallback) eventListener = listener
    }

    fun sendPayload(payload: ByteArray) {
        sendPacket(DataPacketEncoder.encode(clientId, payload))
    }

    fun sendPause() {
        sendPacket(Opcode9Encoder.encode(clientId))
    }

    /**
     * Routes unsolicited device events by their concrete type; a type not listed is not dispatched
     * but is still logged.
     */
    private fun dispatchInbound(message: BaseRawMessage?) {
        if (message == null) return
        when (message) {
            is ClientIdEvent -> ResponseDispatcher.handleDataResponse(eventListener, message)
            is StatusEventData -> ResponseDispatcher.handleSetStatusEvent(eventListener, message)
            is AlarmEventData -> ResponseDispatcher.handleAlarmEventInfo(eventListener, message)
            is AlarmUpdateData -> ResponseDispatcher.handleAlarmUpdate(eventListener, message)
            is StateData -> ResponseDispatcher.handleStateResponse(eventListener, message)
            is StateNotifyData -> ResponseDispatcher.handleStateNotify(eventListener, message)
            is SpeakerSetData -> ResponseDispatcher.handleSpeakerSet(eventListener, message)
            is AlarmInfoData -> ResponseDispatcher.handleAlarmInfoResponse(eventListener, message)
            is SpeakerStatusChangedEvent -> ResponseDispatcher.handleSpeakerStatusChangedEvent(eventListener, message)
            is AlarmSettingChangedEvent -> ResponseDispatcher.handleSetAlarmSettingChangedEvent(eventListener, message)
            is RingingAlarmChangedEvent -> ResponseDispatcher.handleRingingAlarmChangedEvent(eventListener, message)
            is AlarmNotifyData -> ResponseDispatcher.handleAlarmNotify(eventListener, message)
        }
        AutoPlayLogger.logOutgoing("[Link][Autoplay][Common][<] " + message.hexString)
    }

    /**
     * Routes replies to queued commands by their concrete type to the matching ResponseDispatcher
     * handler, and logs each one as hex.
     */
    private fun dispatchOutbound(message: BaseRawMessage?) {
        if (message == null) return
        when (message) {
            is ParamsResponse -> ResponseDispatcher.handleNotifyAlarm(eventListener, message)
            is ConnectResponse -> ResponseDispatcher.handleConnectionAck(eventListener, message)
            is NotifyAlarmData -> ResponseDispatcher.handleNotifyAlarmData(eventListener, message)
            is DeviceModeResponse -> ResponseDispatcher.handleRingingDataResponse(eventListener, message)
            is RecordsFlagResponse -> ResponseDispatcher.handleGetAlarmSetting(eventListener, message)
            is RecordListResponse -> ResponseDispatcher.handleGetAlarmSettingData(eventListener, message)
            is DataPairResponse -> ResponseDispatcher.handleAlarmResponse(eventListener, message)
            is NamedResponse -> ResponseDispatcher.handleAlarmSettingWithText(eventListener, message)
            is NameResponse -> ResponseDispatcher.handleNameResponse(eventListener, message)
            is PayloadResponse -> ResponseDispatcher.handleDataNotify(eventListener, message)
            is LongPayloadResponse -> ResponseDispatcher.handleOtaResponse(eventListener, message)
            is ModeResponse -> ResponseDispatcher.handleSetAlarmSetting(eventListener, message)
            is FlagResponse -> ResponseDispatcher.handleTimeResponse(eventListener, message)
            is SegmentResponse -> ResponseDispatcher.handleTimeAck(eventListener, message)
            is RawResponse -> ResponseDispatcher.handleSetOnOffResponse(eventListener, message)
            is CurrentTimeResponse -> ResponseDispatcher.handleSetCurrentTimeResponse(eventListener, message)
            is AckResponse -> ResponseDispatcher.handleTimeUpdate(eventListener, message)
            is DetailResponse -> ResponseDispatcher.handleSetStatus(eventListener, message)
            is VolumeResponse -> ResponseDispatcher.handleVolumeResponse(eventListener, message)
            is SpeakerStatusResponse -> ResponseDispatcher.handleGetSpeakerStatusResponse(eventListener, message)
            is ByteListResponse -> ResponseDispatcher.handleGetRingingAlarmResponse(eventListener, message)
            is ListResponse -> ResponseDispatcher.handleClearRingingAlarmResponse(eventListener, message)
            is StatusResponse -> ResponseDispatcher.handlePowerControlResponse(eventListener, message)
        }
        AutoPlayLogger.logOutgoing("[Link][Autoplay][Common][<-] " + message.hexString)
    }

    /**
     * Writes directly to the transport; it is reached only through the queue listener, never from
     * the public commands.
     */
    private fun sendRaw(payload: ByteArray) {
        transport.writePayload(payload)
        AutoPlayLogger.logOutgoing("[Link][Autoplay][Common][->] " + payload.toHexString())
    }

    /**
     * Every public command enqueues its packet; the PacketQueue decides when to pass it to
     * sendRaw.
     */
    private fun sendPacket(payload: ByteArray) {
        codec.enqueue(payload)
    }

    fun setMode(mode: InteractionMode) {
        sendPacket(ModeEncoder.encodeMode(mode, clientId))
    }

    /**
     * Defaults to this service's client id, but a different id can be sent in the connect packet.
     */
    fun sendConnect(connectClientId: ByteArray = clientId) {
        sendPacket(Opcode20Encoder.encode(connectClientId))
    }

    fun sendDisconnect() {
        sendPacket(Opcode21Encoder.encode(clientId))
    }

    fun setAutoPlay(enabled: Boolean) {
        sendPacket(FlagEncoder.encode(clientId, enabled))
    }

    fun sendStart() {
        sendPacket(ShortIdPacketEncoder.encode(clientId))
    }

    fun sendStop() {
        sendPacket(Opcode6Encoder.encode(clientId))
    }
}
