/*
 * Tracks Bluetooth adapter power changes by registering a broadcast receiver that turns
 * ACTION_STATE_CHANGED intents into on/off callbacks. startListening wraps the caller's
 * StateListener in an AdapterStateReceiver and registers it with a high-priority filter.
 * stopListening unregisters it. The monitor holds at most one receiver, so stopListening must come
 * first before a new listener can be attached, and it should be given a context that can
 * unregister what startListening registered.
 */
package app.ble

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class BluetoothStateMonitor {
    class AdapterStateReceiver(private var listener: StateListener) : BroadcastReceiver() {
        interface StateListener {
            fun onAdapterStateChanged(isOn: Boolean)
        }

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }

            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // A missing extra yields ERROR, which matches no branch below, so no callback
                    // is made.
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    // STATE_ON reports on; TURNING_OFF and STATE_OFF report off; TURNING_ON
                    // produces no callback.
                    when (state) {
                        BluetoothAdapter.STATE_ON -> {
                            listener.onAdapterStateChanged(true)
                        }

                        BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF -> {
                            listener.onAdapterStateChanged(false)
                        }
                    }
                }
            }

            // Only an ordered delivery carries a result code, so it is set to RESULT_OK just in
            // that case.
            if (isOrderedBroadcast) {
                resultCode = Activity.RESULT_OK
            }
        }
    }

    /**
     * Holds the registered receiver, not the caller's listener; null means nothing is registered.
     */
    private var listener: AdapterStateReceiver? = null
    private val stateFilter by lazy {
        IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            priority = 999
        }
    }

    private fun getFilter(): IntentFilter {
        return stateFilter
    }

    fun startListening(context: Context, listener: AdapterStateReceiver.StateListener) {
        // A second call while registered is ignored, even with a different listener.
        if (this.listener != null) {
            return
        }
        val newListener = AdapterStateReceiver(listener)

        context.registerReceiver(newListener, getFilter())
        this.listener = newListener
    }

    fun stopListening(context: Context) {
        // Returns quietly when nothing is registered, so repeated calls are harmless.
        var stopListener = listener ?: return

        context.unregisterReceiver(stopListener)
        listener = null
    }

}
