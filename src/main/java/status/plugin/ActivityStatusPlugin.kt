/*
 * Turns headphone A2DP state into a user availability: NEUTRAL while A2DP is ACTIVE, OFFLINE
 * otherwise. The plugin subscribes to RenriTroRepo in onStart and unsubscribes in onStop. Each
 * status event received while running is mapped and passed to the inherited
 * updateStatus(Availability).
 */
package status.plugin

import app.renritro.RenriTroObserver
import app.renritro.RenriTroRepo
import app.status.Availability
import app.userstatus.UserStatusManager
import domain.model.ActiveState
import domain.model.HpOverallStatus
import plugin.BasePlugin

/**
 * Plugin type ActivityStatus: inspects HpOverallStatus activity and
 * sets the status accordingly.
 */
class ActivityStatusPlugin(
    userStatusManager: UserStatusManager,
    private val renriTroRepo: RenriTroRepo
) : BasePlugin(userStatusManager) {

    /**
     * The class is named, so simpleName is non-null here.
     */
    private val statusName = ActivityStatusPlugin::class.simpleName!!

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
        // Any ActiveState other than ACTIVE yields OFFLINE.
        val active = (newStatus.isA2dpConnected == ActiveState.ACTIVE)
        val availability = if (active) Availability.NEUTRAL else Availability.OFFLINE
        updateStatus(availability)
    }
}
