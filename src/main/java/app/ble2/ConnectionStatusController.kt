package app.ble2

import app.ble.command.HeadphoneMessage
import app.ble3.BleController
import app.ble3.ConnectionListener
import app.log.Logger
import app.status.Availability
import app.timer.PeriodicTimer
import app.timer.PeriodicTimerFactory
import app.userstatus.UserStatusManager
import domain.model.Polarity
import plugin.BasePlugin

/**
 * NEUTRAL by default. A negative interaction sets OFFLINE and starts a timer that returns the
 * state to NEUTRAL after timeoutMillis.
 */
class ConnectionStatusController(
    userStatusManager: UserStatusManager,
    private val bleConnectionManager: BleController
) : BasePlugin(userStatusManager), ConnectionListener {

    private val tag = ConnectionStatusController::class.simpleName!!
    /**
     * 60_000 ms is 60 s between a negative interaction and the return to NEUTRAL.
     */
    private var timeoutMillis: Long = 60_000L // timeout duration
    private var state = Availability.NEUTRAL
    /**
     * At most one pending timer is held here; it is null when no revert is scheduled.
     */
    private var timer: PeriodicTimer? = null

    /**
     * Returns the current connection status, e.g. NEUTRAL or OFFLINE.
     * For example:
     * - If the plugin is currently offline, status might be Availability.OFFLINE.
     * - After a timeout, it may revert to Availability.NEUTRAL.
     */
    override var status: Availability
        get() = state
        set(value) { state = value }

    /**
     * Applies the given [status] to the plugin's state. 
     * For instance:
     * - applyStatus(Availability.OFFLINE) changes the state from NEUTRAL to OFFLINE.
     * - applyStatus(Availability.NEUTRAL) might reset a previous OFFLINE state.
     */
    fun applyStatus(status: Availability) {
        state = status
    }

    /**
     * Called when this plugin is started. 
     */
    override fun onStart() {
        // Register for connection events (the user's interactions)
        bleConnectionManager.setConnectionListener(this)
    }

    /**
     * Called to stop this plugin. 
     */
    override fun onStop() {
        // Remove our ConnectionListener, cancel any existing timer, revert to NEUTRAL
        bleConnectionManager.removeConnectionListener(this)
        cancelTimer()
        // Stopping always ends in NEUTRAL, even mid-countdown, because the timer that would
        // restore it was just cancelled.
        applyStatus(Availability.NEUTRAL)
    }

    override fun getPluginName(): String {
        return tag
    }

    /**
     * Called when a command is received,
     * such as an InteractionEvent from the user.
     * For example:
     * - If `command` is HeadphoneMessage.InteractionEvent with Polarity.NEGATIVE, this triggers handleCancelAll().
     */
    override fun onCommand(command: HeadphoneMessage) {
        // Other command types and non-negative interactions change nothing.
        if (command is HeadphoneMessage.InteractionEvent) {
            Logger.d("Interaction event received, ${command.interactionType}")
            // If negative, we cancel all.
            if (command.interactionType == Polarity.NEGATIVE) {
                Logger.d("Negative interaction received")
                handleCancelAll()
            }
        }
    }

    /**
     * Executes the logic when the user issues a negative interaction event:
     * - This cancels any existing timer, sets state to OFFLINE,
     *   then starts a countdown after which the state reverts to NEUTRAL.
     */
    private fun handleCancelAll() {
        Logger.d("handleCancelAll.")
        // A second negative interaction drops the old countdown, so the 60 s window restarts from
        // now.
        if (timer != null) {
            cancelTimer()
        }

        // Immediately set status to OFFLINE
        updateStatus(Availability.OFFLINE)

        // Schedule a delayed transition from OFFLINE to NEUTRAL
        timer = PeriodicTimerFactory.createTimer (
            intervalMillis = timeoutMillis,
            action = { resetToNeutral() }
        )
    }

    companion object
    {
    }

    /**
     * Resets the plugin's status to NEUTRAL and cancels any pending timer.
     * For example:
     * - If the plugin was OFFLINE, calling resetToNeutral() changes it to NEUTRAL.
     * - Cancels the existing countdown timer to avoid unintended state changes.
     */
    private fun resetToNeutral() {
        // This runs from the timer's own action, and clearing the field leaves no stale timer
        // after the revert.
        cancelTimer() // Ensure the timer is canceled when resetting to NEUTRAL
        updateStatus(Availability.NEUTRAL)
    }

    /**
     * Cancels the ongoing timer if it exists.
     * For example:
     * - If the timer is running to revert from OFFLINE to NEUTRAL, cancelTimer()
     *   stops that background task so it doesn't unexpectedly alter state later.
     */
    private fun cancelTimer() {
        timer?.stop()
        timer = null
    }
}
