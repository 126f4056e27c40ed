/*
 * Runs a repeating 25-second timeout on its own HandlerThread while sensor requests are pending.
 * Each time it fires, it hands the current pending map to a listener. Callers set the listener and
 * pending requests first. startTimeout arms only when both are present and the map is non-empty,
 * and the timer re-arms after each firing until stopTimeout clears the flag and removes the queued
 * callback.
 */
package failsafe

import android.os.Handler
import android.os.HandlerThread
import app.connectivity.SensorType
import telemetry.AxisConfig

class FailSafeTimer {
    private val thread = HandlerThread("FailSafeThread")
    private val handler: Handler
    private val timeoutRunnable: Runnable
    private var listener: TimeoutListener? = null
    private var active = false
    private var pendingRequests: HashMap<SensorType, AxisConfig>? = null

    interface TimeoutListener {
        fun onTimedOut(pendingRequests: HashMap<SensorType, AxisConfig>?)
    }

    init {
        thread.start()
        handler = Handler(thread.looper)

        timeoutRunnable = Runnable {
            onTimeout()
        }
    }

    private fun onTimeout() {
        listener?.onTimedOut(pendingRequests)
        synchronized(this) {
            // Checked under the same lock as stopTimeout, so a stop racing with this callback
            // prevents re-arming.
            if (active) scheduleTimeout()
        }
    }

    private fun scheduleTimeout() {
        handler.postDelayed(timeoutRunnable, sensorResponseTimeout)
    }

    private fun cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable)
    }

    fun setListener(listener: TimeoutListener) {
        this.listener = listener
    }

    fun setPendingRequests(pendingRequests: HashMap<SensorType, AxisConfig>?) {
        this.pendingRequests = pendingRequests
    }

    fun startTimeout() {
        listener ?: return
        // Avoids queuing a second copy of the runnable while one is already scheduled.
        if (active) return

        val pendingRequestCount = pendingRequests?.size

        if (pendingRequestCount != null && pendingRequestCount > 0) {
            active = true
            scheduleTimeout()
        }
    }

    fun stopTimeout() {
        synchronized(this) {
            active = false
            cancelTimeout()
        }
    }

    companion object {
        /**
         * Delay in milliseconds, that is 25 seconds.
         */
        private const val sensorResponseTimeout = 25000L
    }
}
