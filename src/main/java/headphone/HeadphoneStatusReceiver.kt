/*
 * Turns a headphone status report into a multipoint connection state and announces the transition.
 * handleCommand reads the two ActiveState flags and takes the current state as the previous one.
 * resolveSensorState picks Connected when another device holds the sensor, or otherwise
 * SensorConnectedState carrying the media flag, and stores it through setState. notifyStateChanged
 * then receives the old and new states.
 */
package headphone

import app.ble3.BleController
import app.log.Logger
import connection.BaseMultiPointConnection
import connection.MultiPointConnection
import domain.model.ActiveState
import domain.model.HpOverallStatus

internal class HeadphoneStatusReceiver(bleConnectionManager: BleController): BaseMultiPointConnection(bleConnectionManager) {

    private fun resolveSensorState(isSensorOccupiedByOtherDevice: Boolean, isMediaPlayingFromOtherDevice: Boolean) : MultiPointConnection.ConnectionState {
        val middleState= if(isSensorOccupiedByOtherDevice){
            MultiPointConnection.ConnectionState.Connected
        }else{
            MultiPointConnection.ConnectionState.SensorConnectedState(isMediaPlayingFromOtherDevice)
        }
        setState(middleState)
        return middleState
    }

    override fun handleCommand(headphoneStatus: HpOverallStatus) {
        val isSensorOccupiedByOtherDevice=headphoneStatus.isSensorOccupiedByOtherDevice
        val isMediaPlayingFromOtherDevice=headphoneStatus.isMediaPlayingFromOtherDevice

        Logger.debug("isSensorOccupiedByOtherDevice=${isSensorOccupiedByOtherDevice} isMediaPlayingFromOtherDevice=${isMediaPlayingFromOtherDevice}")

        // the previous state has to be read before the new one is set
        val previousState = getCurrentState()
        // Only ACTIVE counts as true here; any other ActiveState becomes false, so a sensor flag
        // of ACTIVE yields Connected whatever the media flag says.
        val sensorState = resolveSensorState(
            isSensorOccupiedByOtherDevice== ActiveState.ACTIVE,
            isMediaPlayingFromOtherDevice==ActiveState.ACTIVE
        )
        notifyStateChanged(previousState, sensorState)
    }

}
