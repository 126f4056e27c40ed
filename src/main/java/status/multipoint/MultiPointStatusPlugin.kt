/*
 * Turns the multipoint connection's state into an availability and publishes it through the base
 * plugin while the plugin runs. onStart registers the listener and then publishes the current
 * state at once, so the status is correct before the first change arrives. onStop unregisters the
 * listener and resets status to UNDEFINED.
 */
package status.multipoint

import app.status.Availability
import app.userstatus.UserStatusManager
import connection.MultiPointConnection
import plugin.BasePlugin

/**
 * Plugin type MultiPointStatus: OFFLINE while another device holds the headset's sensor,
 * NEUTRAL otherwise.
 */
class MultiPointStatusPlugin(
    userStatusManager: UserStatusManager,
    private val multiPointRepo: MultiPointConnection
) : BasePlugin(userStatusManager) {

    private val tag = MultiPointStatusPlugin::class.simpleName!!

    override var status: Availability = Availability.UNDEFINED

    private val listener = object : MultiPointConnection.ConnectionListener {
        override fun onConnectionHandoverResultReceived(received: Boolean) {}

        override fun onMultiPointStateChanged(
            previousState: MultiPointConnection.ConnectionState,
            currentState: MultiPointConnection.ConnectionState
        ) {
            // Changes that arrive while isRunning() is false are dropped, so a late callback
            // cannot publish over the reset status.
            if (isRunning()) {
                updateStatus(toAvailability(currentState))
            }
        }
    }

    /**
     * Only the Connected state gives OFFLINE, and any other state gives NEUTRAL.
     */
    private fun toAvailability(state: MultiPointConnection.ConnectionState): Availability =
        if (state is MultiPointConnection.ConnectionState.Connected) Availability.OFFLINE else Availability.NEUTRAL

    override fun getPluginName(): String = tag

    override fun onStart() {
        multiPointRepo.addListener(listener)
        updateStatus(toAvailability(multiPointRepo.getState()))
    }

    override fun onStop() {
        multiPointRepo.removeListener(listener)
        status = Availability.UNDEFINED
    }
}
