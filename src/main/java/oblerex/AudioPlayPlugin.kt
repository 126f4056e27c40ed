/*
 * Plays a sound chosen by sound ID through a SoundPlayer, optionally preceded by a feedback sound,
 * and reports the outcome to a PlaybackListener. startInteraction launches a coroutine on the main
 * scope, kept in pendingJob, that plays each sound by suspending until an AudioPlayCallback
 * resumes it with a PlayResult. The interacting flag is set when that coroutine starts and cleared
 * by each status notification, and NEGATIVE events are acted on only while it is set. cancel and
 * stop cancel pendingJob, which stops the player through the continuation's cancellation handler,
 * before sending their own status.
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
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import prompt.PromptInteraction
import prompt.PromptInteractor
import kotlin.coroutines.resume

class AudioPlayPlugin(
    private val audioPlayer: SoundPlayer,
    private val soundId: SoundId,
    private val interactionSound: SoundSource?,
    private val pluginStatusCallback: PlaybackListener,
) : InteractionPlugin{

    /**
     * Resolves sound IDs to SoundResource files, both for the main sound and for the default
     * feedback sound.
     */
    private val soundResourceProvider: SoundFileProvider = SoundFileProvider()

    private val playbackController: PromptInteraction = PromptInteractor(audioPlayer)
    /**
     * Holds the coroutine launched by startInteraction so cancel, stop and a NEGATIVE event can
     * end it.
     */
    private var pendingJob: Job? = null
    /**
     * True from the start of the play coroutine until notifyStatus runs; handleInteraction ignores
     * events while it is false.
     */
    private var interacting = false
    private fun cancelPendingJob() {
        this.pendingJob?.cancel()
        this.pendingJob = null
    }
    private fun mapResult(result:PlayResult): PlaybackAction{
        return when(result){
            PlayResult.SUCCESS -> PlaybackAction.Timeout
            PlayResult.CANCEL -> PlaybackAction.Stop
            PlayResult.ERROR -> PlaybackAction.Finish.Success
        }
    }
    /**
     * Every reporting path goes through here, so clearing interacting after the callback closes
     * the window in which NEGATIVE events are honoured.
     */
    private fun notifyStatus(action: PlaybackAction){
        pluginStatusCallback.onAction(action)
        interacting = false
    }
    private suspend fun handleInteraction(interactionType: Polarity){
        if(interacting) {
            when(interactionType) {
                Polarity.POSITIVE -> {// this should not happen for an audio play plugin
                    Logger.writeMessage("This plugin should not receive POSITIVE interaction.")
                }
                Polarity.NEGATIVE -> {
                    // The job is cancelled before cancel() so its own notifyStatus never runs and
                    // the listener gets a single Stop from cancel().
                    cancelPendingJob()
                    playbackController.accept()
                    cancel()
                    }
                }
            }
        }

    private suspend fun playFeedbackSound() : PlayResult {
        // An AudioSource supplies its own value as the resource; any other non-null SoundSource
        // falls back to the provider's default feedback sound.
        val fileResource = if(this.interactionSound is AudioSource) SoundResource(this.interactionSound.value) else {
            this.soundResourceProvider.resolve(SoundId.FEEDBACK_SOUND)
        }
        return playSoundResource(fileResource)
    }
    private suspend fun playSoundResource(soundResource: SoundResource): PlayResult{

        Logger.writeRecord {
            level(LogLevel.Debug)
            message("soundResource is: ${soundResource.resourceName}")
        }

        // Suspends until AudioPlayCallback resumes with the player's result; if the coroutine is
        // cancelled first, the handler below runs instead and stops playback.
        return suspendCancellableCoroutine{ cont ->
            this.audioPlayer.play(soundResource, AudioPlayCallback(cont))
            cont.invokeOnCancellation {
                Logger.writeRecord {
                    level(LogLevel.Debug)
                    message("invokeOnCancellation")
                }
                this.audioPlayer.stop() // Cancel playing the sound file
            }
        }
    }

    class AudioPlayCallback(private val cont: CancellableContinuation<PlayResult>) : PlayResultCallback {
        // Ensures the continuation is resumed only once
        private val flag = atomic(false)

        override fun onResult(playResult: PlayResult) {
            // Resuming a continuation a second time would throw, so any later result from the
            // player is dropped here.
            if(this.flag.compareAndSet(false, true)) {
                Logger.writeRecord {
                    level(LogLevel.Debug)
                    message("${AudioPlayCallback::class.simpleName} play result = $playResult")
                }
                this.cont.resume(playResult)
            }
        }
    }
    private suspend fun playSoundById(): PlayResult{
        return playSoundResource(this.soundResourceProvider.resolve(this.soundId))
    }
    private fun markInteracting(){
        interacting = true
        pluginStatusCallback.onFinished()
    }
    override fun stop() {
        cancelPendingJob()
        this.audioPlayer.stop()
        notifyStatus(PlaybackAction.Start)
    }
    override fun startInteraction(){
        Logger.writeRecord {
            level(LogLevel.Debug)
            message("${AudioPlayPlugin::class.simpleName} will do the interaction")
        }
        // For example, with interactionSound set and the feedback sound returning SUCCESS, the
        // flow goes on to the ID sound, while CANCEL or ERROR reports at once and skips it.
        pendingJob = MainScope().launch {
            markInteracting()
            if(this@AudioPlayPlugin.interactionSound != null) {
                val feedbackResult = playFeedbackSound()
                if (feedbackResult == PlayResult.CANCEL ||
                    feedbackResult == PlayResult.ERROR) {
                    notifyStatus(mapResult(feedbackResult))
                    return@launch
                }
            }
            val result = playSoundById()
            notifyStatus(mapResult(result))
        }
    }

    override fun cancel() {
        // Cancelling first makes the job's suspended play throw CancellationException, so the job
        // reports nothing and only the Stop below reaches the listener.
        cancelPendingJob()
        this.audioPlayer.stop()
        notifyStatus(PlaybackAction.Stop)
    }

    override fun onInteractionEvent(interactionType: Polarity) {
        // Runs in a new coroutine so the caller returns at once; the interacting check happens
        // when the coroutine runs, not at call time.
        MainScope().launch {
            handleInteraction(interactionType)
        }
    }
}
