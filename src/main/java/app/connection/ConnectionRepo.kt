package app.connection

interface ConnectionRepo {
    /**
     * Setup repository and initialize connection state.
     * May be called multiple times — subsequent calls without
     * [cleanup] are ignored.
     */
    fun setup(initialConnectedState: Boolean)

    /**
     * Cleanup repository state.
     * Safe to call multiple times - no-op if not set up.
     */
    fun cleanup()

    /**
     * Observers are notified only when the value differs from the current state.
     */
    fun setConnected(connected: Boolean)
    fun addObserver(observer: ConnectionObserver)
    fun removeObserver(observer: ConnectionObserver)
    fun isConnected(): Boolean
}
