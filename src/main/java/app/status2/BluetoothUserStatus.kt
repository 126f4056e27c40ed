package app.status2

import app.connection.ConnectionObserver
import app.connection.ConnectionRepo
import app.status.Availability
import app.userstatus.UserStatusManager
import plugin.BasePlugin

/**
 * Plugin that listen for bluetooth updates ,and set the new statue according to the bluetooth connection
 *
 * When the bluetooth connection is Connected the:
 * The user Status (Plugin status) should be [Availability.NEUTRAL], otherwise [Availability.OFFLINE]
 */
class BluetoothUserStatus(
    userStatusManager: UserStatusManager,
    private val bluetoothConnectionRepo: ConnectionRepo,
) : BasePlugin(userStatusManager) {


    /**
     * simpleName is null only for anonymous or local classes, so the assertion holds for this
     * named class.
     */
    private val tag = BluetoothUserStatus::class.simpleName!!

    // Current status of this plugin .
    override var status: Availability = Availability.OFFLINE

    /**
     * This is kept in a field so onStop removes the same instance onStart added.
     */
    private val updateListener: ConnectionObserver = object : ConnectionObserver {
        override fun onUpdate() {
            updateStatusFromBluetooth()
        }
    }

    override fun onStop() {
        bluetoothConnectionRepo.removeObserver(updateListener)
    }

    override fun getPluginName(): String {
        return "$tag"
    }

    /**
     * The observer is added before the first read so a change during start still triggers an
     * update. The direct read sets the status even if no update ever arrives.
     */
    override fun onStart() {
        bluetoothConnectionRepo.addObserver(updateListener)
        updateStatusFromBluetooth()
    }

    private fun updateStatusFromBluetooth() {
        val isConnected = bluetoothConnectionRepo.isConnected()
        updateStatus(
            newStatus = if (isConnected) Availability.NEUTRAL else Availability.OFFLINE
        )
    }
}
