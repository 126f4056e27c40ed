/*
 * Reacts to A2DP connection broadcasts. When a Bluetooth audio device connects, it records the
 * device name for analytics. If the device also passes the LinkBudsMatcher UUID check and
 * OobeStateChecker reports completion, it starts SoundKnockService for that device's address.
 * Every other action or connection state is ignored.
 */
package jp.co.draratro.hes.knock.receiver

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.analytics.AnalyticsLogger
import app.autoplay2.LinkBudsMatcher
import app.log.Logger
import app.log.TagLogger
import oobe.OobeStateChecker
import jp.co.draratro.hes.knock.service.SoundKnockService

class ConnectionReceiver : BroadcastReceiver() {
    private val defaultDeviceName = "unknown device"

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        when(action) {
            BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                // A missing state extra defaults to 0, which is
                // BluetoothProfile.STATE_DISCONNECTED, so such broadcasts fall through without
                // action.
                val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0)
                when (state) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        Logger.logDebug("STATE_CONNECTED")
                        TagLogger.logEvent("A2DP", title = "STATE_CONNECTED")
                        val device = intent.getParcelableExtra<BluetoothDevice>(
                            BluetoothDevice.EXTRA_DEVICE)
                        // With no device extra, only the A2DP event above is logged and no
                        // analytics or service start follows.
                        device?.let {
                            // Bluetooth may report no name, so analytics receive the placeholder
                            // instead.
                            val deviceName = it.name ?: defaultDeviceName
                            AnalyticsLogger.logConnectedBluetoothDevice(deviceName)

                            if (LinkBudsMatcher.hasDefaultUuid(context, it)) {
                                Logger.logDebug(
                                    "Device=$device is a supported device")
                                // The service starts only after both checks pass, so a matching
                                // device during incomplete OoBE produces just a debug line.
                                if (OobeStateChecker().isComplete()) {
                                    SoundKnockService.start(context, it.address)
                                    AnalyticsLogger.logAfterCallExecution(
                                        false, "a2dp", true
                                    )
                                    Logger.logDebug("Log launched from A2DP")
                                } else {
                                    Logger.logDebug(
                                        "Device=$device matches" +
                                        " but OoBE is incomplete. Won't start service"
                                    )
                                }
                            } else {
                                Logger.logDebug(
                                    "Device=$device is null or not supported")
                            }
                        }
                    }
                }
            }
        }
    }
}
