/*
 * Feeds the current multipoint setting into the scenario system while started, by observing
 * headset status from RenriTroRepo. Each status change yields ON or OFF, which becomes a condition
 * passed to generateScenario.
 */
package plugin.multipoint

import app.renritro.RenriTroObserver
import app.renritro.RenriTroRepo
import app.log.Logger
import app.scenario4.BasePlugin
import connection.MultiPointConnection
import domain.model.HpOverallStatus
import domain.model.MultipointSetting
import scenario5.BluetoothActionHandler

class MultiPointPlugin constructor(
    contentsGenerator: BluetoothActionHandler,
    private val multiPointRepo: MultiPointConnection,
    private val renriTroRepo: RenriTroRepo
) : BasePlugin(contentsGenerator), RenriTroObserver {
    override fun onStatusChanged(newStatus: HpOverallStatus) {
        // ON needs handover support reported as true, with false or null counting as unsupported,
        // and the setting ENABLED_IF_SUPPORTED; anything else is OFF.
        val currentSetting: MultiPointSetting = if (
            multiPointRepo.getHandoverSupported() == true && newStatus.multipointSetting == MultipointSetting.ENABLED_IF_SUPPORTED
        ) {
            MultiPointSetting.ON
        } else {
            MultiPointSetting.OFF
        }
        generateScenario(currentSetting.toCondition())
    }

    /**
     * Guards start and stop so the observer is added and removed once each; repeated calls only
     * log a warning.
     */
    private var isActive = false
    override fun stop() {
        Logger.v("cleanup")
        if (isActive) {
            renriTroRepo.removeObserver(this)
            isActive = false
        } else {
            Logger.d(
                "Warning: Trying to cleanup a plugin that is not active"
            )
        }
    }

    override fun start() {
        Logger.v("setup")
        if (!isActive) {
            isActive = true
            renriTroRepo.addObserver(this)
        } else {
            Logger.d(
                "Warning: Trying to setup a plugin that is already active"
            )
        }
    }
}
