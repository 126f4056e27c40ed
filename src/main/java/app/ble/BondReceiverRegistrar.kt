package app.ble

import android.content.Context

/** Closing the link calls [unregister]; the link registers no bond-state receiver, so there is nothing to unregister. */
class BondReceiverRegistrar {
    fun unregister(context: Context) {
    }
}
