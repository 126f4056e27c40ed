/*
 * Tracks the latest HpOverallStatus arriving over BLE and passes changes on to registered
 * observers. setup registers bleCallback and requests the status. Both change events and responses
 * go through processStatus into publishStatus, which stores the status and notifies observers only
 * when it differs from the stored one. A switch of isCalling to INACTIVE is held back for
 * callingDelayMs and is then published on the main dispatcher, unless an ACTIVE calling state
 * cancels it first.
 */
package app.renritro

import app.ble.command.HeadphoneMessage
import app.ble3.BleController
import app.ble3.ConnectionListener
import app.ble3.ConnectionState
import app.log.Logger
import app.timer.PeriodicTimerFactory
import app.wearable.log.AnalyticsLogger
import domain.model.ActiveState
import domain.model.HpOverallStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RenriTroRepoImpl(private val bleConnectionManager: BleController) : RenriTroRepo {

    /**
     * Last published status. It is null before the first publish and after cleanup or resetStatus,
     * so the next incoming status always counts as changed.
     */
    private var currentStatus: HpOverallStatus? = null
    /**
     * Keeps setup and cleanup from running twice, which would otherwise register or remove the
     * listener twice.
     */
    private var active: Boolean = false
    private val observers = mutableListOf<RenriTroObserver>()
    /**
     * This is set only at construction and cleared after the first HeadphoneStatusChangeEvent, so
     * the analytics check runs once per instance, not once per setup.
     */
    private var firstDataPending = true

    /**
     * Random tag used only in the setup log to tell instances apart.
     */
    private val instanceId = (0..1000).random()

    private var delayTimer: app.timer.PeriodicTimer? = null
    private var pendingCallingPublish: Job? = null
    private var callingDelayMs = 3_000L
    /**
     * Guards delayTimer and pendingCallingPublish, which are touched from the BLE callback and the
     * timer callback.
     */
    private val lock = Any()
    /**
     * Calling state of the last published status. It stays behind the incoming state while an
     * INACTIVE publish is deferred.
     */
    private var lastCallingState = ActiveState.INACTIVE

    private val bleCallback = object : ConnectionListener {
        override fun onCommand(command: HeadphoneMessage) {
            if (command is HeadphoneMessage.HeadphoneStatusChangeEvent) {
                val status = command.headphoneStatus
                processStatus(status)

                // Only change events reach this check. A GetHeadphoneStatusResponse never triggers
                // the first-data handling.
                if (firstDataPending) {
                    handleFirstDataReceived(status)
                    firstDataPending = false
                }
            } else if (command is HeadphoneMessage.GetHeadphoneStatusResponse) {
                val status = command.headphoneStatus
                processStatus(status)
            }
        }
    }

    private fun cancelDelayTimer() {
        synchronized(lock) {
            if (delayTimer != null) {
                delayTimer?.stop()
                delayTimer = null
            }
        }
    }

    private fun handleFirstDataReceived(status: HpOverallStatus) {
        Logger.debug("handleFirstDataReceived: status = $status")

        if (status.isGoogleAssistantAssigned == ActiveState.ACTIVE) {
            AnalyticsLogger.functionCall("googleAssistantAssigned")
            Logger.debug("googleAssistantAssigned")
        }
    }

    private fun isBleConnected(): Boolean {
        return bleConnectionManager.getConnectionState() == ConnectionState.CONNECTED
    }

    private fun isStatusChanged(newStatus: HpOverallStatus): Boolean {
        return currentStatus != newStatus
    }

    // Publishes the INACTIVE calling state only after a delay, using the latest status at that time
    private fun scheduleCallingDelay(callingState: ActiveState) {
        Logger.debug("defer isCalling=$callingState")
        synchronized(lock) {
            delayTimer?.stop()
            // Stops any running timer before creating a new one, so each repeated INACTIVE status
            // restarts the wait.
            delayTimer = PeriodicTimerFactory.createTimer(callingDelayMs) {
                // The status is read when the timer fires, so fields changed during the wait are
                // kept and only isCalling is overridden.
                val status = currentStatus
                if (null != status) {
                    synchronized(lock) {
                        pendingCallingPublish = MainScope().launch {
                            withContext(Dispatchers.Main) {
                                Logger.debug("deferred isCalling=$callingState is fired")
                                publishStatus(status.copy(isCalling = callingState))
                            }
                        }
                    }
                }
                // Stops and clears the timer after this tick so the deferred publish happens once.
                cancelDelayTimer()
            }
        }
    }

    private fun processStatus(status: HpOverallStatus) {
        // An ACTIVE calling state aborts a deferred INACTIVE publish, whether it is still waiting
        // on the timer or already launched as a job.
        if (status.isCalling == ActiveState.ACTIVE) {
            cancelDelayTimer()
            synchronized(lock) { pendingCallingPublish?.cancel() }
        }

        // Example: when ACTIVE was last published and INACTIVE arrives, observers first get the
        // new status with isCalling still ACTIVE. INACTIVE follows after the delay.
        if (status.isCalling == ActiveState.INACTIVE && status.isCalling != lastCallingState) {
            scheduleCallingDelay(status.isCalling)
            publishStatus(status.copy(isCalling = lastCallingState))
        }
        else {
            publishStatus(status)
        }
    }

    private fun publishStatus(newStatus: HpOverallStatus) {
        // Equal statuses are dropped, so observers and lastCallingState change only when the
        // status differs.
        if (isStatusChanged(newStatus)) {
            Logger.debug("New HpOverallStatus received. " + newStatus)
            currentStatus = newStatus
            lastCallingState = newStatus.isCalling
            // Iterates a copy so an observer can add or remove observers inside its callback.
            observers.toList().forEach { it.onStatusChanged(newStatus) }
        }
    }

    override fun cleanup() {
        Logger.debug("RenriTroRepoImpl, cleanup")
        if (active) {
            currentStatus = null
            bleConnectionManager.removeConnectionListener(bleCallback)
            active = false
        } else {
            Logger.debug("Trying to cleanup a repo that is not active")
        }
    }

    override fun setup() {
        Logger.debug("RenriTroRepoImpl, setup. Instance: ${instanceId}")
        if (!active) {
            resetStatus()
            // The listener is registered before the request so the GetHeadphoneStatusResponse can
            // reach bleCallback.
            bleConnectionManager.setConnectionListener(bleCallback)
            requestOverallStatus()
            active = true
        } else {
            Logger.debug("Warning: Trying to setup a repo that is already active")
        }
    }

    override fun addObserver(observer: RenriTroObserver) {
        observers.add(observer)
    }

    override fun getStatus(): HpOverallStatus? {
        return currentStatus
    }

    override fun requestOverallStatus() {
        // When not connected, the request is only logged and not retried here.
        if (isBleConnected()) {
            bleConnectionManager.sendCommand(HeadphoneMessage.GetHeadphoneStatusRequest)
        } else {
            Logger.log("Trying to send overall status command when ble is not yet connected")
        }
    }

    override fun removeObserver(observer: RenriTroObserver) {
        observers.remove(observer)
    }

    fun resetStatus() {
        currentStatus = null
    }
}
