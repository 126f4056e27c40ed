/*
 * Start/stop pair; BleConnectionMonitor registers its listener in start and removes it in stop.
 */
package app.wearable.log

interface Lifecycle {
    fun start()

    fun stop()
}
