/*
 * Callback that receives each newly published HpOverallStatus from the repository.
 */
package app.renritro

import domain.model.HpOverallStatus

interface RenriTroObserver {
    fun onStatusChanged(hpOverallStatus: HpOverallStatus)
}
