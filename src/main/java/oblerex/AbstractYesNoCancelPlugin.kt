/*
 * Turns a positive or negative user answer into a playback action, plays the matching sounds and
 * reports the outcome to a PlaybackListener. A subclass calls beginInteraction to open the answer
 * window and may register a job with setPendingJob. Each onInteractionEvent runs in a launched
 * coroutine: handleInteraction drops the event unless the window is open, cancels the pending job,
 * and maps POSITIVE to Reset and NEGATIVE to Cancel. Then onInteractionResultReceived runs the
 * prompt step and the optional chime, and reports last, which closes the window. The
 * callback-based player becomes a suspend call through ContinuationPlayResultCallback.
 */
package oblerex

import app.log.LogLevel
import app.log.Logger
import app.sound.SoundFileProvider
import app.sound2.SoundPlayer
import domain.model.Polarity
import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackListener
import interaction.SoundId
import interaction.SoundResource
import interaction.SoundSource
import kotlin.coroutines.resume
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import prompt.PromptInteraction
import prompt.PromptInteractor

abstract class AbstractYesNoCancelPlugin(
    private val audioPlayer: SoundPlayer,
    private val interactionSound: SoundSource?,
    private val pluginStatusCallback: PlaybackListener,
    private val playFinishChime: Boolean,
    private val coroutineScope: CoroutineScope
) : InteractionPlugin {

    /**
     * True from beginInteraction until any result is reported; while false, handleInteraction
     * ignores every event.
     */
    private var awaitingInteraction: Boolean = false

    // Set while the interaction sound plays, so cancel() leaves the player running.
    private var playingSound: Boolean = false

    /**
     * Cancelled and cleared by stop, by cancel and by every event that is accepted.
     */
    private var pendingJob: Job? = null

    private val soundResourceProvider: SoundFileProvider = SoundFileProvider()

    private val audioSoundLoader: PromptInteraction = PromptInteractor(audioPlayer)


    /**
     * Always stops the player and reports Start, which also closes the answer window.
     */
    override fun stop() {
        cancelPendingJob()
        audioPlayer.stop()
        reportInteractionResult(PlaybackAction.Start)
    }


    /**
     * Unlike stop, this keeps the player running while a prompt step is under way and reports
     * Stop.
     */
    override fun cancel() {
        cancelPendingJob()
        if (!playingSound) {
            audioPlayer.stop()
        }
        reportInteractionResult(PlaybackAction.Stop)
    }

    override fun onInteractionEvent(interactionType: Polarity) {
        coroutineScope.launch {
            handleInteraction(interactionType)
        }
    }


    /**
     * Maps each play result to one action, for example CANCEL gives Stop.
     */
    protected fun mapSoundResource(playSoundResource: PlayResult): PlaybackAction {

        return when (playSoundResource) {
            PlayResult.SUCCESS -> PlaybackAction.Timeout
            PlayResult.CANCEL -> PlaybackAction.Stop
            PlayResult.ERROR -> PlaybackAction.Finish.Success
        }

    }


    protected fun getSoundResourceProvider(): SoundFileProvider {
        return soundResourceProvider
    }


    /**
     * Each step suspends until it finishes, so the listener hears the result only after the prompt
     * step and any chime are done.
     */
    protected suspend fun onInteractionResultReceived(interactionType: PlaybackAction) {
        playInteractionSoundIfNeeded(interactionType)
        playResultSound(interactionType)
        reportInteractionResult(interactionType)
    }


    /**
     * Suspends until the player calls back with a result. If the calling coroutine is cancelled
     * first, the player is stopped.
     */
    protected suspend fun playSound(soundResource: SoundResource): PlayResult {
        Logger.log(LogLevel.Debug) { "soundResource is: ${soundResource.resourceName}" }
        return suspendCancellableCoroutine { continuation ->
            val resultCallback = ContinuationPlayResultCallback(continuation)
            audioPlayer.play(soundResource, resultCallback)

            continuation.invokeOnCancellation {
                Logger.log(LogLevel.Debug) { "playSound is cancelled" }
                audioPlayer.stop()
            }
        }
    }


    /**
     * A custom AudioSource takes priority. Any other value, null included, falls back to the
     * provider's feedback sound.
     */
    protected suspend fun playFeedbackSound(): PlayResult {
        val soundResource = when (interactionSound) {
            is AudioSource -> SoundResource(interactionSound.resource())
            else -> soundResourceProvider.resolve(SoundId.FEEDBACK_SOUND)
        }
        return playSound(soundResource)
    }


    protected fun setPendingJob(job: Job?) {
        pendingJob = job
    }


    /**
     * Opens the answer window before notifying the listener, so an event sent from inside
     * onFinished is not dropped.
     */
    protected fun beginInteraction() {
        awaitingInteraction = true
        pluginStatusCallback.onFinished()
    }


    private fun cancelPendingJob() {
        pendingJob?.cancel()
        pendingJob = null
    }


    private fun reportInteractionResult(interactionType: PlaybackAction) {
        pluginStatusCallback.onAction(interactionType)
        awaitingInteraction = false
    }


    /**
     * The pending job is cancelled before the polarity is checked, so an accepted event with any
     * other polarity still cancels it but reports nothing.
     */
    private suspend fun handleInteraction(interactionType: Polarity) {
        if (awaitingInteraction) {
            Logger.log(LogLevel.Debug) { "Interaction is: $interactionType" }
            cancelPendingJob()
            when (interactionType) {
                Polarity.POSITIVE -> {
                    onInteractionResultReceived(PlaybackAction.Reset)
                }

                Polarity.NEGATIVE -> {
                    onInteractionResultReceived(PlaybackAction.Cancel)
                }

                else -> {
                }
            }
        }
    }


    /**
     * Plays only when playFinishChime is set. Reset plays YES_SOUND, Cancel plays NO_SOUND, and
     * the play result is discarded.
     */
    private suspend fun playResultSound(interactionType: PlaybackAction) {
        if (playFinishChime) {
            if (interactionType == PlaybackAction.Reset) {
                playSound(soundResourceProvider.resolve(SoundId.YES_SOUND))
            } else if (interactionType == PlaybackAction.Cancel) {
                playSound(soundResourceProvider.resolve(SoundId.NO_SOUND))
            }
        }
    }


    /**
     * playingSound brackets the prompt call so a cancel() made during it leaves the player alone.
     * Reset calls cancel() on the prompt, and Cancel calls accept().
     */
    private suspend fun playInteractionSoundIfNeeded(interactionType: PlaybackAction) {
        if (interactionType == PlaybackAction.Reset) {
            playingSound = true
            audioSoundLoader.cancel()
            playingSound = false
        } else if (interactionType == PlaybackAction.Cancel) {
            playingSound = true
            audioSoundLoader.accept()
            playingSound = false
        }
    }


    class ContinuationPlayResultCallback(private val continuation: CancellableContinuation<PlayResult>) :
        PlayResultCallback {

        // Guards against resuming the continuation more than once.
        private val resultReceivedFlag = atomic(false)

        /**
         * Only the first result resumes the continuation, because a second resume would throw. Any
         * later callback is dropped.
         */
        override fun onResult(playResult: PlayResult) {
            if (resultReceivedFlag.compareAndSet(false, true)) {
                Logger.log(LogLevel.Debug) { "play result = $playResult" }
                continuation.resume(playResult)
            }
        }
    }
}
