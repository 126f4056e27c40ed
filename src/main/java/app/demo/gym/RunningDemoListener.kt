/*
 * Callback through which RunningDemo reports each state it enters.
 */
package app.demo.gym

interface RunningDemoListener {
    fun onStateChanged(state: RunningDemoState)
}
