/*
 * Contract for playing a named sound, optionally looping, with its outcome reported through a
 * callback.
 */
package audio.player

import oblerex.PlayResultCallback

interface AudioPlayer {
    fun play(soundName: String, mediaPlayResultCallback: PlayResultCallback, loop: Boolean)
    fun stop()
}
