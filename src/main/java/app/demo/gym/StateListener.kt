/*
 * Receives each GymState that GymDemo reports through setState.
 */
package app.demo.gym

interface StateListener {
    fun onStateChanged(state: GymState)
}
