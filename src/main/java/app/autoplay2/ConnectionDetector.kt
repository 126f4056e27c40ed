/*
 * Holds one listener and forwards connection events from subclasses to it, dropping them once
 * detection stops.
 */
package app.autoplay2

import app.log.Logger

abstract class ConnectionDetector {
    private var listener: ConnectionListener? = null

    fun startDetection(listener: ConnectionListener) {
        Logger.verbose("startDetection")
        this.listener = listener
        startListening()
    }

    fun stopDetection() {
        Logger.verbose("stopDetection")
        // Listening stops before the listener is cleared, so an event raised during shutdown still
        // reaches it.
        stopListening()
        listener = null
    }

    protected fun notifyConnected() {
        listener?.onConnected()
    }

    protected fun notifyDisconnected() {
        listener?.onDisconnected()
    }

    protected abstract fun startListening()
    protected abstract fun stopListening()

    interface ConnectionListener {
        fun onConnected()
        fun onDisconnected()
    }
}
