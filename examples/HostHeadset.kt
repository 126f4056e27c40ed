package examples

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import app.ble.command.HeadphoneMessage
import device.support.DeviceModel
import domain.model.ActiveState
import domain.model.Polarity
import headset.standin.HeadsetCodec
import headset.standin.HeadsetStandIn
import org.robolectric.Shadows.shadowOf

/**
 * The host commands for the headset stand-in:
 * `headset-connect` (Bluetooth on, the headset connected over A2DP and advertising), `headset-on`, `headset-off`
 * (put on, take off), `headset-gesture yes|no`, `headset-sensor still|walk|run [seconds]` (accelerometer data), `headset-drop` (the headset drops the BLE link),
 * `headset-occupied yes|no` (another device holds the sensor, or not), `headset-media on|off` (the headset plays media,
 * or not), `headset-status`, `headset-playback` (the playback commands that the app sent to the headset's music apps),
 * `bluetooth on|off` (the phone's Bluetooth switched, with the system's state broadcasts).
 */
object HostHeadset {
    fun register(host: StartHost) {
        val headset by lazy {
            shadowOf(host.application).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            )
            // Named as the first model of the app's device registry, so the device checks find its key assignment.
            HeadsetStandIn(host.application, name = DeviceModel.values().first().codeName)
        }
        host.hostCommands["headset-connect"] = {
            headset.connectA2dp()
            listOf("headset: A2DP connected ${headset.a2dpAddress}, advertising BLE ${headset.bleAddress}")
        }
        host.hostCommands["headset-on"] = { headset.putOn(); listOf("headset: worn") }
        host.hostCommands["headset-off"] = { headset.takeOff(); listOf("headset: taken off") }
        host.hostCommands["headset-gesture"] = { args ->
            val polarity = if (args.firstOrNull() == "no") Polarity.NEGATIVE else Polarity.POSITIVE
            headset.gesture(polarity)
            listOf("headset: gesture $polarity")
        }
        host.hostCommands["headset-sensor"] = { args ->
            val motion = args.getOrNull(0) ?: "walk"
            val sent = headset.sendMotion(motion, args.getOrNull(1)?.toIntOrNull() ?: 10)
            listOf(if (sent > 0) "headset: $sent accelerometer frames ($motion)" else "headset: sensor not enabled by the app")
        }
        host.hostCommands["headset-drop"] = { headset.dropLink(); listOf("headset: BLE link dropped") }
        host.hostCommands["headset-occupied"] = { args ->
            val occupied = args.firstOrNull() != "no"
            headset.changeStatus(headset.status.copy(isSensorOccupiedByOtherDevice = if (occupied) ActiveState.ACTIVE else ActiveState.INACTIVE))
            listOf("headset: sensor ${if (occupied) "held by another device" else "free"}")
        }
        host.hostCommands["headset-media"] = { args ->
            val playing = args.firstOrNull() != "off"
            headset.changeStatus(headset.status.copy(isMediaPlaying = if (playing) ActiveState.ACTIVE else ActiveState.INACTIVE))
            listOf("headset: media ${if (playing) "playing" else "stopped"}")
        }
        host.hostCommands["headset-playback"] = {
            val hex = { bytes: ByteArray -> bytes.joinToString("") { "%02x".format(it) } }
            // The app service's frames only: not the app-linkage requests (0x01, 0x02) nor the sensor's configuration (0x10).
            headset.received.filter { it.firstOrNull() !in listOf<Byte>(0x01, 0x02, 0x10) }
                .mapNotNull { HeadsetCodec.decode(it) as? HeadphoneMessage.DualPayload }
                .map { "headset: playback command ${hex(it.playbackCommand)}".trimEnd() + " for quick access ${hex(it.targetQuickAccessId)}" }
                .ifEmpty { listOf("headset: no playback command") }
        }
        host.hostCommands["bluetooth"] = { args ->
            val on = args.firstOrNull() != "off"
            val adapter = (host.application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            // The system reports the turning state first, then the end state.
            val states = if (on) listOf(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON)
            else listOf(BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF)
            shadowOf(adapter).setEnabled(on)
            states.forEach { host.application.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, it)) }
            listOf("bluetooth: ${if (on) "on" else "off"}")
        }
        host.hostCommands["headset-status"] = {
            listOf("headset: linked=${headset.isLinked} speechDetection=${headset.speechDetection} frames=${headset.received.size}")
        }
    }
}
