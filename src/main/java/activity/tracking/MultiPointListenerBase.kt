/*
 * Base tracker that turns multipoint connection state changes into an active or inactive flag,
 * which subclasses handle. register and unregister add and remove one shared callback object on
 * the connection, so removal finds the same instance that was added.
 */
package activity.tracking

import connection.MultiPointConnection

/**
* the active change track of MP
*
* */

abstract class MultiPointListenerBase(private val multiPointRepo: MultiPointConnection) :
    ActivityTracker {

    override fun register() {
        multiPointRepo.addListener(multiPointCallback)
    }

    override fun unregister() {
        multiPointRepo.removeListener(multiPointCallback)
    }

    private val multiPointCallback = object : MultiPointConnection.ConnectionListener {
        override fun onConnectionHandoverResultReceived(handoverResult: Boolean) {}
        override fun onMultiPointStateChanged(
            previous: MultiPointConnection.ConnectionState,
            current: MultiPointConnection.ConnectionState
        ) {
            // Only SensorConnectedState counts as active, and every other state reports false. The
            // call happens on each change, even when the flag stays the same.
            when (current) {
                is MultiPointConnection.ConnectionState.SensorConnectedState -> {
                    onMultiPointActiveChanged(true)
                }

                else -> {
                    onMultiPointActiveChanged(false)
                }
            }
        }
    }

    abstract fun onMultiPointActiveChanged(active: Boolean)
}
