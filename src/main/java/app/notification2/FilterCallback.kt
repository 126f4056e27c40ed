/*
 * Callback with a single method that is called when filtering finishes.
 */
package app.notification2

interface FilterCallback {
  fun onFinished()
}
