/*
 * Callback interface notified whenever a watched connection state changes.
 */
package app.connection

interface ConnectionObserver {
    fun onUpdate()
}
