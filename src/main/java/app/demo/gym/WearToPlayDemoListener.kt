/*
 * Callback through which the demo reports every state it enters.
 */
package app.demo.gym

interface WearToPlayDemoListener {
    fun onStateChanged(state: WearToPlayDemoState)
}
