package examples

import android.Manifest
import device.support.DeviceModel
import domain.model.Polarity
import org.robolectric.Shadows.shadowOf

/**
 * The host commands for the headset stand-in:
 * `headset-connect` (Bluetooth on, the headset connected over A2DP and advertising), `headset-on`, `headset-off`
 * (put on, take off), `headset-gesture yes|no`, `headset-sensor still|walk|run [seconds]` (accelerometer data), `headset-drop` (the headset drops the BLE link), `headset-status`.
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
        host.hostCommands["headset-status"] = {
            listOf("headset: linked=${headset.isLinked} speechDetection=${headset.speechDetection} frames=${headset.received.size}")
        }
    }
}
