package app.demo.gym

interface StateListener2 {
  /**
   * Called on every state assignment, with the demo's fixed cancelOnly flag.
   */
  fun onStateChanged(state: DemoState2, cancelOnly: Boolean)
}
