/*
 * Callback that receives each DemoState as OnTheMoveDemo assigns it.
 */
package app.demo.gym

interface DemoStateListener {
    fun onStateChanged(state: DemoState)
}
