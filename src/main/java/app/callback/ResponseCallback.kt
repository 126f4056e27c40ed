/*
 * Single-method callback that hands one boolean flag to its listener.
 */
package app.callback

interface ResponseCallback {
    fun onFlag(flag: Boolean)
}
