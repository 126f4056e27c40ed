/*
 * Receives every OsNotificationDemo state change together with its cancelOnly flag.
 */
package app.demo.gym

interface OsNotificationDemoListener {
  fun onStateChanged(state: OsNotificationDemoState, cancelOnly: Boolean)
}
