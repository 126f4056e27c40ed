package oblerex

import app.sound2.SoundPlayer
import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackListener
import interaction.SoundResource
import interaction.SoundSource
import prompt.PromptInteraction
import prompt.PromptInteractor
import app.log.LogDestinationRegistry
import app.log.LogLevel
import app.log.LogRecord
import domain.model.Polarity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * A basic [InteractionPlugin] designed to play an audio file and allow interrupting the playback
 * through user interaction.
 *
 * This plugin manages the playback of a sound resource and responds to user interactions
 * to stop the sound prematurely.
 *
 * @property audioPlayer The player used to play the sound.
 * @property interactionSound The sound to play for this interactions
 * @property pluginStatusCallback The [PlaybackListener] to report the playback status.
 */

class MusicInteractionPlugin(
    private val audioPlayer: SoundPlayer,
    private val interactionSound: SoundSource?,
    private val pluginStatusCallback: PlaybackListener
) : InteractionPlugin {
    /**
     * Set while the audio file is being interrupted; [cancel] does nothing meanwhile.
     * */
    private var interrupting : Boolean = false

    /**
     * running gates handleInteraction. It is true from startInteraction until cancel or stop
     * clears it, and interaction events arriving while it is false are ignored.
     */
    private var running = false

    /**
     * The stopper wraps the same audioPlayer, so accept() acts on the sound started in
     * startInteraction.
     */
    private val audioStopper: PromptInteraction = PromptInteractor(audioPlayer)

    override fun stop() {
        // Stop the sound.
        audioPlayer.stop()
        running = false
        pluginStatusCallback.onAction(PlaybackAction.Start)
    }

    override fun startInteraction() {
        LogDestinationRegistry.destinations.firstOrNull()?.writeRecord(LogRecord().apply { level = LogLevel.Debug; message = "${MusicInteractionPlugin::class.simpleName} will do the interaction" })
        // This is set before playback begins, so an interaction event that arrives while the sound
        // is playing is handled rather than ignored.
        running = true
        pluginStatusCallback.onFinished()
        // Play the sound file if there is one, otherwise report success right away.
        val soundResource = (interactionSound as? AudioSource)?.let { SoundResource(it.resourceId()) }
        LogDestinationRegistry.destinations.firstOrNull()?.writeRecord(LogRecord().apply { level = LogLevel.Debug; message = "soundResource is: ${soundResource?.resourceName}" })
        if (soundResource != null) {
            audioPlayer.play(soundResource, playCallback)
        } else {
            // With no sound, the callback is called directly, so reporting goes through the same
            // path as a completed play and ends in PlaybackAction.Timeout.
            playCallback.onResult(PlayResult.SUCCESS)
        }
    }

    /**
     * Cancels the sound playback managed by this plugin.
     *
     * Unless an interruption is in progress, it stops the audio player and reports
     * [PlaybackAction.Stop] through the [PlaybackListener].
     *
     * This method is called either externally or internally when a user interaction
     * is detected via [onInteractionEvent].
     *
     * @see PlaybackListener
     * @see onInteractionEvent
     */
    override fun cancel() {
        // Do nothing while an interruption is in progress.
        if(interrupting) return
        // Stops the audio player.
        audioPlayer.stop()
        running = false
        pluginStatusCallback.onAction(PlaybackAction.Stop)
    }

    /**
     * Processes user interaction events detected by the Engine.
     * It launches a coroutine that calls [handleInteraction] to process the event.
     *
     * @param interactionType The type of user interaction detected by the Engine.
     */
    override fun onInteractionEvent(interactionType: Polarity) {
        // Each event launches its own coroutine on the main dispatcher. This call returns before
        // the interaction has been handled.
        MainScope().launch { handleInteraction(interactionType) }
    }

    /**
     * Processes user interaction events detected by the Engine while the music is playing.
     *
     * This method handles two types of interactions:
     * - **[Polarity.NEGATIVE]:** Interrupts the currently playing audio prompt by calling
     * `audioStopper.accept()`. Once the interruption is complete, the method calls [cancel]
     * to formally stop the playback.
     *
     * - **[Polarity.POSITIVE]:** Logs a message indicating that this plugin should not
     * receive this type of interaction.
     *
     * @param interactionType The type of interaction detected by the Engine.
     */
    private suspend fun handleInteraction(interactionType: Polarity){
        if(running) {
            when (interactionType) {
                Polarity.NEGATIVE -> {
                    // The flag stays true across the suspending accept(), so a cancel() that
                    // arrives meanwhile returns early. It is cleared before the cancel() below,
                    // otherwise that call would be skipped too.
                    interrupting = true
                    // Stop the audio prompt.
                    audioStopper.accept()
                    interrupting = false
                    // Report the corresponding result.
                    cancel()
                }
                Polarity.POSITIVE -> {
                    // A POSITIVE event is only logged. Playback and running stay unchanged.
                    LogDestinationRegistry.destinations.firstOrNull()?.writeMessage("This plugin should not receive POSITIVE interaction.")
                }
            }
        }
    }

    /**
     * Handles the callback results of the audio file play attempt.
     */
    private val playCallback = object : PlayResultCallback {
        /**
         * Invoked with the result from the [audioPlayer] after it finished
         *
         * @param playResult The result of the audio file play.
         */
        override fun onResult(playResult: PlayResult) {
            when (playResult) {
                // The play finished without user interaction, so report
                // PlaybackAction.Timeout.
                PlayResult.SUCCESS -> pluginStatusCallback.onAction(PlaybackAction.Timeout)
                PlayResult.ERROR -> pluginStatusCallback.onAction(PlaybackAction.Finish.Success)
                PlayResult.CANCEL -> pluginStatusCallback.onAction(PlaybackAction.Stop)
            }
            LogDestinationRegistry.destinations.firstOrNull()?.writeRecord(LogRecord().apply { level = LogLevel.Debug; message = "${this::class.simpleName} play result = $playResult" })
        }
    }
}
