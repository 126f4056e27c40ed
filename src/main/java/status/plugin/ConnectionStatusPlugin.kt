/*
 * Turns headphone wear state into a user availability: NEUTRAL while at least one side is worn,
 * OFFLINE when neither is. The plugin subscribes to RenriTroRepo in onStart and unsubscribes in
 * onStop. Each status event received while running is mapped and passed to the inherited
 * updateStatus(Availability).
 */
package status.plugin

import app.renritro.RenriTroObserver
import app.renritro.RenriTroRepo
import app.status.Availability
import app.userstatus.UserStatusManager
import domain.model.HpOverallStatus
import domain.model.OnOffState
import plugin.BasePlugin

/**
 * Plugin type ConnectionStatus: inspects HpOverallStatus wear state and
 * sets the status accordingly.
 */
class ConnectionStatusPlugin(
    userStatusManager: UserStatusManager,
    private val renriTroRepo: RenriTroRepo
) : BasePlugin(userStatusManager) {

    private val statusName = ConnectionStatusPlugin::class.simpleName!!

    override fun getPluginName(): String = statusName

    // current status of plugin
    override var status: Availability = Availability.UNDEFINED

    private val listener = object : RenriTroObserver {
        override fun onStatusChanged(newStatus: HpOverallStatus) {
            // Events are ignored unless the base plugin reports it is running.
            if (isRunning()) {
                updateStatus(newStatus)
            }

        }
    }

    override fun onStart() {
        renriTroRepo.addObserver(listener)
    }
    override fun onStop() {
        renriTroRepo.removeObserver(listener)
        // After a restart the plugin reports UNDEFINED until the next status event arrives.
        status = Availability.UNDEFINED
    }

    private fun updateStatus(newStatus: HpOverallStatus) {
        val right = (newStatus.isWearRight == OnOffState.ON)
        val left = (newStatus.isWearLeft == OnOffState.ON)
        // One worn side is enough: left ON and right OFF gives NEUTRAL, and only neither side ON
        // gives OFFLINE.
        val isActive = right || left
        val availability = if (isActive) Availability.NEUTRAL else Availability.OFFLINE
        updateStatus(availability)
    }


}
