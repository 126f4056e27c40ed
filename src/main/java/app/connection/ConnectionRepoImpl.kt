/*
 * Holds a connected flag and a set of observers, notifying observers only when setConnected
 * actually flips the flag. setup seeds the flag once until cleanup clears it; cleanup resets the
 * flag to false without notifying anyone.
 */
package app.connection

import app.log.Logger

class ConnectionRepoImpl : ConnectionRepo {
    private var setUp = false
    private var connected = false
    /**
     * Insertion-ordered: observers run in registration order; re-adding one is ignored.
     */
    private var observers = LinkedHashSet<ConnectionObserver>()

    private fun notifyObservers() {
        // The set is iterated directly, so onUpdate must not add or remove observers.
        observers.forEach {
            it.onUpdate()
        }
    }

    override fun setup(connected: Boolean) {
        Logger.debug("BluetoothConnectionRepoImpl, setup")
        if (setUp.not()) {
            this.connected = connected
            setUp = true
        } else {
            Logger.debug("Warning: Trying to setup a repo that is already active")
        }
    }

    override fun cleanup() {
        Logger.debug("BluetoothConnectionRepoImpl, cleanup")
        if (setUp) {
            connected = false
            setUp = false
        } else {
            Logger.debug("Trying to cleanup a repo that is not active")
        }
    }

    override fun setConnected(connected: Boolean) {
        if (this.connected != connected) {
            this.connected = connected
            notifyObservers()
        }
    }

    override fun addObserver(observer: ConnectionObserver) {
        observers.add(observer)
    }

    override fun removeObserver(observer: ConnectionObserver) {
        observers.remove(observer)
    }

    override fun isConnected(): Boolean = connected
}
