/*
 * Defines a multipoint headphone connection. start and stop bracket its life, and state and flags
 * are read through getters. A ConnectionListener receives handover results and state transitions.
 */
package connection

interface MultiPointConnection {

    sealed class ConnectionState {
        object Idle : ConnectionState()
        /**
         * Compared by value on its flag, so that state comparisons treat two instances with the
         * same flag as one state; Idle and Connected are singletons.
         */
        class SensorConnectedState(
            val isMediaPlayingFromOtherDevice: Boolean
        ) : ConnectionState() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SensorConnectedState) return false
                return isMediaPlayingFromOtherDevice == other.isMediaPlayingFromOtherDevice
            }

            /**
             * Consistent with equals: true hashes to 1 and false to 0.
             */
            override fun hashCode(): Int = if (isMediaPlayingFromOtherDevice) 1 else 0

            override fun toString(): String =
                "SensorConnected(isMediaPlayingFromOtherDevice=$isMediaPlayingFromOtherDevice)"
        }

        object Connected : ConnectionState()
    }

    fun stop()
    fun start()
    fun getState(): ConnectionState
    fun addListener(listener: ConnectionListener)
    /**
     * Null while the value is not yet known.
     */
    fun getEnabled(): Boolean?
    fun getHandoverSupported(): Boolean?
    fun isConnected(): Boolean
    fun requestStatus()
    fun removeListener(listener: ConnectionListener)

    interface ConnectionListener {
        fun onConnectionHandoverResultReceived(received: Boolean)

        fun onMultiPointStateChanged(
            previousState: ConnectionState,
            currentState: ConnectionState
        )
    }
}
