/*
 * Demo progress states; WAIT_WEAR_OFF is entered only when the starting status isn't both-off.
 */
package app.demo.gym

enum class WearToPlayDemoState {
    INITIAL,
    WAIT_WEAR_OFF,
    WAIT_WEAR_ON,
    PLAY_WEAR_TO_PLAY,
    COMPLETED,
}
