package prompt

import app.log.LogLevel
import app.log.Logger
import app.sound2.SoundPlayer
import domain.model.Polarity
import interaction.SoundId
import interaction.SoundMapper
import oblerex.PlayResult
import oblerex.PlayResultCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.atomicfu.atomic
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PromptInteractor(private val audioPlayer: SoundPlayer) : PromptInteraction, KoinComponent {

    private val resolver: SoundMapper by inject()

    /**
     * Suspends until the player reports through the callback; if it never reports, the caller
     * stays suspended.
     */
    private suspend fun playInteraction(interactionType: Polarity) : PlayResult {
        return suspendCoroutine { continuation ->
            val soundId = when (interactionType) {
                Polarity.POSITIVE -> SoundId.ACCEPT_SOUND
                Polarity.NEGATIVE -> SoundId.CANCEL_SOUND
            }

            audioPlayer.play(
                resolver.resolve(soundId),
                ContinuationCallback(continuation)
            )
        }
    }

    override suspend fun accept() {
        playInteraction(Polarity.NEGATIVE)
    }

    override suspend fun cancel() {
        playInteraction(Polarity.POSITIVE)
    }

    // Resumes the waiting coroutine with the first reported result only
    private class ContinuationCallback(
        private val continuation: Continuation<PlayResult>
    ) : PlayResultCallback {
        /**
         * A second onResult is ignored because resuming a continuation twice throws
         * IllegalStateException.
         */
        private val resumed = atomic(false)

        override fun onResult(playResult: PlayResult) {
            if (resumed.compareAndSet(false, true)) {
                Logger.log(LogLevel.Debug, "play result = $playResult")
                continuation.resume(playResult)
            }
        }
    }
}
