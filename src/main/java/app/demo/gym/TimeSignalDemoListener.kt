/*
 * Callback through which TimeSignalDemo reports each state it enters.
 */
package app.demo.gym

interface TimeSignalDemoListener {
    fun onStateChanged(state: TimeSignalDemoState)
}
