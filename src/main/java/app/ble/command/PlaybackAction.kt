/*
 * Pairs each playback action with the single byte value that encodes it.
 */
package app.ble.command

enum class PlaybackAction(val value: Byte) {

    PLAY_ONESHOT(0x1),
    PLAY(0x2),
    PREPARE(0x3),
    /**
     * No action uses 0x4.
     */
    FINISH(0x5),
    STOP(0x6),

}
