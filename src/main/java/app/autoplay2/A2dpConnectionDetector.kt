/*
 * Turns system Bluetooth broadcasts into connected and disconnected events for the listener held
 * by ConnectionDetector. One receiver, registered at runtime, handles A2DP profile connection
 * changes and Bluetooth adapter power changes, and it reports the adapter turning off as a
 * disconnect. startListening and stopListening are synchronized and guarded by a registration
 * flag, so repeated calls register or unregister the receiver at most once.
 */
package app.autoplay2

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.log.Logger

class A2dpConnectionDetector(private val context: Context) : ConnectionDetector() {
    private var isRegistered = false
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.verbose("intent.action=${intent.action}")
            when (intent.action) {
                BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                    // The default 0 equals BluetoothProfile.STATE_DISCONNECTED, so a missing extra
                    // is handled as a disconnect; the connecting and disconnecting states match no
                    // branch and are ignored.
                    val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0)
                    when (state) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            Logger.debug("STATE_CONNECTED")
                            notifyConnected()
                        }

                        BluetoothProfile.STATE_DISCONNECTED -> {
                            Logger.debug("STATE_DISCONNECTED")
                            notifyDisconnected()
                        }
                    }
                }

                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val current = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                    // Both TURNING_OFF and OFF match, so a single power-off can call
                    // notifyDisconnected twice.
                    if (
                        current == BluetoothAdapter.STATE_OFF ||
                        current == BluetoothAdapter.STATE_TURNING_OFF
                    ) {
                        Logger.debug("bluetooth turned OFF with state=${current}")
                        notifyDisconnected()
                    }
                }
            }
        }
    }

    @Synchronized
    override fun startListening() {
        // The flag is set before registerReceiver, and the method is synchronized, so concurrent
        // or repeated calls cannot register the same receiver twice.
        if (isRegistered) return
        isRegistered = true
        val filter = IntentFilter().apply {
            addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        context.registerReceiver(receiver, filter)
    }

    @Synchronized
    override fun stopListening() {
        if (!isRegistered) return
        isRegistered = false
        // The flag is already cleared, so if unregisterReceiver throws, the error is only logged
        // and a later startListening registers again.
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            Logger.error("Error: ${e}. Try to unregister BluetoothA2dp receiver when not registered")
        }
    }
}
