/*
 * Speaks the generated start-of-day text through the sound player. Koin injects the text generator
 * lazily on first use. When the generator returns null, nothing plays and startAction returns
 * null.
 */
package app.speech

import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackCommand
import interaction.SoundPlayer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StartADayExecutor(
    private val interactionHandler: SoundPlayer
) : KoinComponent {
    private val ttsSource: StartADayTextGenerator by inject()

    private suspend fun playTts(textForTTS: String): PlaybackAction {
        val resourcePath = "osnotification.mp3"
        // The text is paired with the osnotification.mp3 sound, and whatever action the player
        // reports is returned.
        val notificationAction = PlaybackCommand.SpeakOnly(textForTTS, false)
        val sound =  AudioSource(resourcePath)
        return interactionHandler.play(
            notificationAction, sound
        )
    }


    suspend fun startAction(): PlaybackAction? {
        return ttsSource.generateTextForTTS()
            ?.let {
                playTts(it)
            }
    }

}
