package app.ble

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import ble.gatt.CommandConfig
import ble.gatt.UuidConfig
import bluetooth.bundle.MessageFactory
import java.util.UUID

/**
 * One command link over [BleManager]: connect, discover the service of the [UuidConfig], raise the
 * MTU, switch on notifications of the response and event characteristics, then write commands to
 * the command characteristic.
 *
 * Reports to the message callback with what = 101 and arg1: 0 connected, 1/2/3 disconnected,
 * 13 event bytes, 14 reply bytes (a notify of the response characteristic that the
 * [CommandCallback] accepts), 15 scan-status bytes, 17 version bytes, -15 no reply in time,
 * -10 write failed, 101 connect timeout, 102/133/257 connect failure, 100 adapter off. Bytes are in
 * the Bundle under "bundle_raw_data_key".
 */
class BleCommandHandler(context: Context) {

    private val bleManager = BleManager(context)
    private val handler = Handler(GattManager.thread.looper)

    private var uuidConfig = UuidConfig()
    private var commandCallback: CommandCallback? = null
    private var messageCallback: MessageHandler? = null
    private var logger: BleLogger? = null
    /** True from connect until connected or failed; the shared GATT connection reports other links' steps too. */
    private var connecting = false

    private val connectTimeout = Runnable {
        connecting = false
        report(101)
    }
    private val responseTimeout = Runnable { report(-15) }

    init {
        bleManager.setMessageCallBack(object : MessageHandler {
            override fun handleMessage(message: Message) = onLinkMessage(message)
        })
    }

    fun setUuidConfig(config: UuidConfig) {
        uuidConfig = config
    }

    fun setCommandCallback(callback: CommandCallback) {
        commandCallback = callback
    }

    fun setMessageCallback(callback: MessageHandler) {
        messageCallback = callback
    }

    fun setBleLogger(bleLogger: BleLogger) {
        logger = bleLogger
        bleManager.logger = bleLogger
    }

    /** The client id of this link. Nothing reads it: the callers write it in the bytes of each command. */
    fun setPayload(clientId: ByteArray) {
    }

    fun connect(address: String, timeoutMs: Long) {
        logger?.logOutgoing("[Link] connect $address")
        handler.removeCallbacks(connectTimeout)
        handler.postDelayed(connectTimeout, timeoutMs)
        connecting = true
        bleManager.requestConnection(address)
    }

    fun disconnect() {
        logger?.logOutgoing("[Link] disconnect")
        handler.removeCallbacks(connectTimeout)
        handler.removeCallbacks(responseTimeout)
        bleManager.disconnect()
    }

    fun writePayload(bytes: ByteArray) {
        handler.removeCallbacks(responseTimeout)
        handler.postDelayed(responseTimeout, RESPONSE_TIMEOUT_MS)
        handler.post { bleManager.sendCommand(uuidConfig.serverUuid, uuidConfig.commandCharactersUuid, bytes) }
    }

    private fun onLinkMessage(message: Message) {
        val data = message.obj as? Bundle
        val uuid = data?.getSerializable("bundle_characters_uuid_key") as? UUID
        val bytes = data?.getByteArray("bundle_raw_data_key")
        when (val code = message.arg1) {
            50 -> {
                @Suppress("DEPRECATION")
                val device = data?.getParcelable<android.bluetooth.BluetoothDevice>("bundle_bluetooth_device_key")
                if (device == null) failConnect(102) else bleManager.connectDevice(device)
            }
            0 -> if (connecting) bleManager.discoverServices(uuidConfig.serverUuid)
            5 -> if (connecting) bleManager.requestMtu(CommandConfig().max)
            4 -> if (connecting) bleManager.enableNotifications(uuidConfig.serverUuid, uuidConfig.responseCharactersUuid)
            8 -> if (connecting && (uuid == uuidConfig.responseCharactersUuid || uuid == uuidConfig.eventCharactersUuid)) {
                if (uuid == uuidConfig.responseCharactersUuid && uuidConfig.eventCharactersUuid != uuidConfig.responseCharactersUuid) {
                    bleManager.enableNotifications(uuidConfig.serverUuid, uuidConfig.eventCharactersUuid)
                } else {
                    handler.removeCallbacks(connectTimeout)
                    connecting = false
                    report(0)
                }
            }
            -5, -4, -8 -> if (connecting) failConnect(102)
            51 -> bleManager.disconnectGatt()
            10 -> Unit
            12 -> {
                if (uuid == uuidConfig.responseCharactersUuid && commandCallback?.accepts(bytes) != false) {
                    handler.removeCallbacks(responseTimeout)
                    report(14, bytes)
                } else if (uuid == uuidConfig.responseCharactersUuid || uuid == uuidConfig.eventCharactersUuid) {
                    report(13, bytes)
                }
            }
            15 -> report(if (uuid == app.uuid.ConnectionUuids.uuid()) 17 else 15, bytes)
            1, 2, 3, 100, 102, 133, 257 -> {
                connecting = false
                handler.removeCallbacks(connectTimeout)
                handler.removeCallbacks(responseTimeout)
                report(code)
            }
            -10 -> if (uuid == uuidConfig.commandCharactersUuid) report(code)
            else -> if (code < 0) report(code, bytes)
        }
    }

    private fun failConnect(code: Int) {
        connecting = false
        handler.removeCallbacks(connectTimeout)
        bleManager.disconnectGatt()
        report(code)
    }

    private fun report(code: Int, bytes: ByteArray? = null) {
        val message = if (bytes == null) {
            MessageFactory.createMessage(101, code)
        } else {
            MessageFactory.createMessageWithBundle(101, code, MessageFactory.createRawDataBundle(bytes))
        }
        messageCallback?.handleMessage(message)
    }

    companion object {
        private const val RESPONSE_TIMEOUT_MS = 5000L
    }
}
