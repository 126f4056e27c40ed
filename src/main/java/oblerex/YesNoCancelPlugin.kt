/*
 * Runs a yes/no/cancel interaction that can first play a feedback sound, then loops a waiting
 * sound, and after seven seconds stops that sound and reports a skip. startInteraction launches a
 * single coroutine and registers it through setPendingJob. playWaitingSound turns the player's
 * callback into a suspend call and stops the player if it is cancelled.
 */
package oblerex

import app.log.Logger
import app.sound2.SoundPlayer
import interaction.PlaybackAction
import interaction.PlaybackListener
import interaction.SoundId
import interaction.SoundSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class YesNoCancelPlugin(
    private val audioPlayer: SoundPlayer,
    private val interactionSound: SoundSource?,
    pluginStatusCallback: PlaybackListener,
    playFinishChime: Boolean,
    private val coroutineScope: CoroutineScope = MainScope(),
) : AbstractYesNoCancelPlugin(
    audioPlayer,
    interactionSound,
    pluginStatusCallback,
    playFinishChime,
    coroutineScope
) {
    /**
     * Suspends until the player reports a result. The resume is skipped once the coroutine is
     * cancelled, and cancellation stops the looping sound.
     */
    private suspend fun playWaitingSound(): PlayResult = suspendCancellableCoroutine { cont ->
        audioPlayer.play(
            getSoundResourceProvider().resolve(SoundId.WAITING_SOUND),
            object : PlayResultCallback {
                override fun onResult(
                    playResult: PlayResult,
                ) {
                    if (!cont.isCancelled) {
                        cont.resume(playResult)
                    }
                }
            },
            isLooping = true
        )
        cont.invokeOnCancellation {
            Logger.d { "playWaitingSound is cancelled" }
            audioPlayer.stop()
        }
    }

    override fun startInteraction() {
        setPendingJob(coroutineScope.launch {
            beginInteraction()
            interactionSound?.run {
                val playResult = playFeedbackSound()
                when (playResult) {
                    // A CANCEL or ERROR from the feedback sound is mapped and reported at once, so
                    // the waiting sound never starts.
                    PlayResult.CANCEL,
                    PlayResult.ERROR -> {
                        onInteractionResultReceived(mapSoundResource(playResult))
                        return@launch  // 中断された場合、以降の処理を行わない。
                    }
                    PlayResult.SUCCESS -> {
                        // ここで進める。
                    }
                }
            }
            // This runs in async so the 7000 ms timer proceeds alongside it. Its result is never
            // awaited.
            val deferredPlayingFuture = async {
                playWaitingSound()
            }
            // 待機音の再生結果に関わらず、一定時間後にタイムアウトとして扱う。
            delay(7000L)
            Logger.d { "timeout" }
            // Cancelling runs invokeOnCancellation, which stops the player before Skip is
            // reported.
            deferredPlayingFuture.cancel()
            onInteractionResultReceived(PlaybackAction.Skip)
        })
    }
}
