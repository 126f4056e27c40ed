/*
 * A single-method callback; as a fun interface, it can be written as a Kotlin lambda.
 */
package app.audiofocus

fun interface FocusListener {
    fun onFocusLost()
}
