/*
 * Turns the headphone busy flag into a user availability: OFFLINE while BUSY, NEUTRAL otherwise.
 * The plugin subscribes to RenriTroRepo in onStart and unsubscribes in onStop. Each status event
 * received while running is mapped and passed to the inherited updateStatus(Availability).
 */
package status.plugin

import app.renritro.RenriTroObserver
import app.renritro.RenriTroRepo
import app.status.Availability
import app.userstatus.UserStatusManager
import domain.model.BusyState
import domain.model.HpOverallStatus
import plugin.BasePlugin

/**
 * Plugin type BusyStatus: inspects HpOverallStatus busy state and
 * sets the status accordingly.
 */
class BusyStatusPlugin(
    userStatusManager: UserStatusManager,
    private val renriTroRepo: RenriTroRepo
) : BasePlugin(userStatusManager) {

    private val statusName = BusyStatusPlugin::class.simpleName!!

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
        // Any BusyState other than BUSY counts as free and yields NEUTRAL.
        val busy = (newStatus.isHeadphoneBusy == BusyState.BUSY)
        val availability = if (busy) Availability.OFFLINE else Availability.NEUTRAL
        updateStatus(availability)
    }

}
