package oblerex

import app.sound2.SoundPlayer
import app.sound.SoundFileProvider
import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackListener
import interaction.SoundId
import interaction.SoundResource
import interaction.SoundSource
import prompt.PromptInteraction
import prompt.PromptInteractor
import speech.engine.EngineError
import speech.engine.EngineListener
import speech.engine.SpeechEngine
import app.log.LogDestinationRegistry
import app.log.LogLevel
import app.log.LogRecord
import domain.model.Polarity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * A plugin for playing an audio file and speaking a TTS message through the speaker.
 *
 * It receives the audio file to play and the TTS message as arguments when creating
 * the plugin instance. The playback of the audio file and TTS message can be interrupted
 * by user interaction.
 *
 * If the audio file is played to the end, the TTS message is spoken. If the audio file
 * playback is cancelled, or the TTS message is interrupted, it reports [PlaybackAction.Stop]
 * to the [PlaybackListener]. A user interaction also ends in [PlaybackAction.Stop].
 *
 * If the TTS is spoken to the end, the plugin reports [PlaybackAction.Timeout].
 *
 * The plugin can play a finish chime, if the argument [playFinishChime] is `true`.
 * The finish chime is played at the very end of the playback, that is after the TTS message.
 * Therefore, if the TTS message is interrupted, the finish chime is not played.
 *
 * @property audioPlayer The player used to play the audio file and the finish chime.
 * @property interactionSound The sound to play for this interactions
 * @property textForTTS The text to speak.
 * @property pluginStatusCallback The [PlaybackListener] to report the playback status.
 * @property ttsEngine The [SpeechEngine] to use for TTS.
 * @property playFinishChime Whether to play a finish chime after the TTS message.
 */
class SpeakOnlyPlugin(
    private val audioPlayer: SoundPlayer,
    private val interactionSound: SoundSource?,
    private val textForTTS: String,
    private val pluginStatusCallback: PlaybackListener,
    private val ttsEngine: SpeechEngine,
    private val playFinishChime: Boolean
) : InteractionPlugin {

    /**
     * running gates handleInteraction. It is true from startInteraction until cancel or stop, and
     * events arriving while it is false are ignored.
     */
    private var running = false

    /**
     * This is true only while audioStopper.accept() and the following cancel() run. Meanwhile
     * cancel() leaves the player to audioStopper but still stops TTS.
     */
    private var interrupting = false

    private val audioStopper: PromptInteraction = PromptInteractor(audioPlayer)


    /**
     * Central method for reporting results to the [PlaybackListener].
     */
    private fun postResult(action: PlaybackAction) {
        // Only Finish, Stop and Timeout reach the listener. Any other action is logged and never
        // reported.
        when (action) {
            is PlaybackAction.Finish -> pluginStatusCallback.onAction(action)
            PlaybackAction.Stop -> pluginStatusCallback.onAction(action)
            PlaybackAction.Timeout -> pluginStatusCallback.onAction(action)
            else -> LogDestinationRegistry.destinations.firstOrNull()?.writeMessage("Invalid interaction result for this plugin: $action")
        }
    }

    /**
     * Handles the callback results of the TTS message.
     */
    private val ttsListener = object : EngineListener {
        override fun onReady() {
            LogDestinationRegistry.destinations.firstOrNull()?.writeRecord(LogRecord().apply { level = LogLevel.Debug; message = "onStartPlay" })

        }

        override fun onStopped() {
            LogDestinationRegistry.destinations.firstOrNull()?.writeRecord(LogRecord().apply { level = LogLevel.Debug; message = "onFinishPlay" })
            if (playFinishChime) {
                // With a chime, the final report is deferred to finishCallback, so it is sent
                // after the chime rather than here.
                playSound(soundFileProvider.resolve(SoundId.FEEDBACK_SOUND), finishCallback)
            } else {
                postResult(PlaybackAction.Timeout)
            }
        }

        override fun onFinished() {
            LogDestinationRegistry.destinations.firstOrNull()?.writeRecord(LogRecord().apply { level = LogLevel.Debug; message = "onInterruption" })
            postResult(PlaybackAction.Stop)
        }

        override fun onError(error: EngineError) {
            postResult(PlaybackAction.Finish.Failure)
        }
    }

    /**
     * Handles the callback results of the audio file play attempt.
     */
    private val speakAfterSound = object : PlayResultCallback {
        /**
         * Invoked with the result from the [audioPlayer] after it finished
         *
         * @param playResult The result of the audio file play.
         */
        override fun onResult(playResult: PlayResult) {
            // Only SUCCESS goes on to speech. ERROR and CANCEL end the sequence without speaking.
            when (playResult) {
                // The play finished without user interaction, so start speaking
                // using the `engine`
                PlayResult.SUCCESS -> speakText()
                PlayResult.ERROR -> postResult(PlaybackAction.Finish.Success)
                PlayResult.CANCEL -> postResult(PlaybackAction.Stop)
            }
            LogDestinationRegistry.destinations.firstOrNull()?.writeRecord(LogRecord().apply { level = LogLevel.Debug; message = "${this::class.simpleName} play result = $playResult" })
        }
    }

    /**
     * Handles the callback results of the finish chime play attempt.
     *
     * @see PlayResultCallback
     */
    private val finishCallback = object : PlayResultCallback {
        /**
         * Invoked with the result from the [audioPlayer] after it finished
         *
         * @param playResult The result of the finish chime play.
         */
        override fun onResult(playResult: PlayResult) {
            when (playResult) {
                // The play finished without user interaction.
                PlayResult.SUCCESS -> postResult(PlaybackAction.Timeout)
                PlayResult.ERROR -> postResult(PlaybackAction.Finish.Success)
                PlayResult.CANCEL -> postResult(PlaybackAction.Stop)
            }
            LogDestinationRegistry.destinations.firstOrNull()?.writeRecord(LogRecord().apply { level = LogLevel.Debug; message = "${this::class.simpleName} play result = $playResult" })
        }
    }

    /**
     * This is declared after ttsListener, but it is only read when onStopped runs, by which time
     * construction has finished.
     */
    private val soundFileProvider = SoundFileProvider()

    override fun stop() {
        // Stop the sound.
        audioPlayer.stop()
        ttsEngine.stop()
        running = false
        pluginStatusCallback.onAction(PlaybackAction.Start)
    }

    override fun startInteraction() {
        LogDestinationRegistry.destinations.firstOrNull()?.writeRecord(LogRecord().apply { level = LogLevel.Debug; message = "${SpeakOnlyPlugin::class.simpleName} will do the interaction" })
        running = true
        pluginStatusCallback.onFinished()
        // The smart cast holds because interactionSound is a private val. A null sound or a
        // non-AudioSource skips the sound and speaks right away.
        if (interactionSound is AudioSource) {
            playSound(SoundResource(interactionSound.resourceId()), speakAfterSound)
        } else {
            speakText()
        }
    }

    override fun cancel() {
        // TTS is always stopped, because cancel may come during either the sound or the speech
        // phase.
        if (!interrupting) audioPlayer.stop()
        ttsEngine.stop()
        running = false
        pluginStatusCallback.onAction(PlaybackAction.Stop)
    }

    override fun onInteractionEvent(interactionType: Polarity) {
        // Each event launches its own coroutine on the main dispatcher, so this call returns
        // before the interaction has been handled.
        MainScope().launch { handleInteraction(interactionType) }
    }

    /**
     * Processes user interaction events detected by the Engine while the audio file and
     * TTS sequence are playing.
     *
     * This method handles two types of interactions:
     * - **`interactionType.NEGATIVE`:** Interrupts the currently playing
     * audio prompt by calling `audioStopper.accept()`, preventing the audio from continuing to play.
     * Once the interruption is complete, the method calls the cancel method [cancel] to formally
     * stop the playback.
     *
     * - **`interactionType.POSITIVE`:** Logs a message
     * indicating that this plugin should not receive this type of interaction.
     *
     * @param interactionType The type of interaction detected by the Engine.
     */
    private suspend fun handleInteraction(interactionType: Polarity){
        if(running) {
            LogDestinationRegistry.destinations.firstOrNull()?.writeRecord(LogRecord().apply { level = LogLevel.Debug; message = "Interaction is: $interactionType" })
            if (interactionType == Polarity.NEGATIVE) {
                // This is set before accept() suspends and kept set through cancel(), so cancel()
                // skips audioPlayer.stop() but still stops TTS and reports Stop. It is cleared
                // afterwards so that a later external cancel stops the player again.
                interrupting = true
                // Stops the `audioPlayer`.
                audioStopper.accept()
                cancel()
                interrupting = false
            }else if(interactionType == Polarity.POSITIVE){
                // A POSITIVE event is only logged. Playback and running stay unchanged.
                LogDestinationRegistry.destinations.firstOrNull()?.writeMessage("This plugin should not receive POSITIVE interaction.")
            }
        }
    }

    /**
     * Plays the provided [SoundResource] once and then performs the provided [callback].
     */
    private fun playSound(soundResource: SoundResource, callback: PlayResultCallback){
        LogDestinationRegistry.destinations.firstOrNull()?.writeRecord(LogRecord().apply { level = LogLevel.Debug; message = "soundResource is: ${soundResource.resourceName}" })
        audioPlayer.play(soundResource, callback)
    }

    /**
     * Speaks the specified text using the [ttsEngine].
     *
     */
    private fun speakText() {
        // ttsListener drives the next step. onStopped plays the chime or reports Timeout,
        // onFinished reports Stop, and onError reports Finish.Failure.
        ttsEngine.start(textForTTS, ttsListener)
    }
}
