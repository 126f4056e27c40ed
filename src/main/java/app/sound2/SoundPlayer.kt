/*
 * Starts and stops a sound, and by default play does not loop.
 */
package app.sound2

import interaction.SoundResource
import oblerex.PlayResultCallback

interface SoundPlayer {
    fun play(
        soundResource: SoundResource,
        mediaPlayResultCallback: PlayResultCallback,
        isLooping: Boolean = false
    )

    fun stop()
}
