/*
 * Stages a demo run moves through, from INITIAL to COMPLETED.
 */
package app.demo.gym

enum class DemoState {
    INITIAL,
    WAIT_ON_THE_MOVE,
    PLAYING_MUSIC,
    COMPLETED,
}
