/*
 * Start and stop hooks for a component that has a running lifecycle.
 */
package app.notification2

interface ServiceLifecycle {
    fun start()
    fun stop()
}
