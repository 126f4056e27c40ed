/*
 * Holds the latest HpOverallStatus, with setup/cleanup lifecycle, observer registration and
 * refresh requests.
 */
package app.renritro

import domain.model.HpOverallStatus

interface RenriTroRepo {
    fun cleanup()
    fun setup()
    fun removeObserver(observable: RenriTroObserver)
    fun getStatus(): HpOverallStatus?
    fun requestOverallStatus()
    fun addObserver(observer: RenriTroObserver)
}
