package app.ble

import android.content.BroadcastReceiver
import android.content.Context

/** Holds the bond-state receiver while a bond is pending, so that closing the link can unregister it. */
class BondReceiverRegistrar {
    private var receiver: BroadcastReceiver? = null

    fun unregister(context: Context) {
        receiver?.let { runCatching { context.unregisterReceiver(it) } }
        receiver = null
    }
}
