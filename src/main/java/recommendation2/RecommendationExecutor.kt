/*
 * Plays a recommendation on the injected SoundPlayer as spoken text followed by a yes/no/cancel
 * question, then maps the returned PlaybackAction to one RecommendResultListener callback. execute
 * suspends until playSequence returns, and player.cleanup runs on every path that enters the try
 * block.
 */
package recommendation2

import app.log.Logger
import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackCommand
import interaction.SoundPlayer
import java.util.concurrent.CancellationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class RecommendationExecutor() : KoinComponent {
    private val player: SoundPlayer by inject()

    private fun notifyAccepted(listener:RecommendResultListener) {
        listener.onAccepted()
    }

    private fun notifyRejected(listener:RecommendResultListener) {
        listener.onRejected()
    }

    private fun notifyDismissed(listener:RecommendResultListener) {
        listener.onDismissed()
    }

    suspend fun execute(recommendData: RecommendData, recommendResultListener: RecommendResultListener) {
        // A player that isn't ready ends the call before the try, so no listener callback and no
        // cleanup happen.
        if (!player.isReady()) return
        try {
            val os_notification_chime = AudioSource("osnotification.mp3")
            // The chime goes with the spoken text; the question step has no extra audio.
            val sequence = mutableListOf<Pair<PlaybackCommand, AudioSource?>>(
                Pair(
                    PlaybackCommand.SpeakOnly(recommendData.textForTTS, false),
                    os_notification_chime
                ),
                Pair(PlaybackCommand.YesNoCancel(false), null)
            )

            val action = player.playSequence(sequence)

            when (action) {
                // The listener hears about acceptance before the feedback text is played.
                PlaybackAction.Reset -> { // accept
                    notifyAccepted(recommendResultListener)
                    player.play(PlaybackCommand.SpeakOnly(recommendData.yesFeedbackText, false), null)
                }

                PlaybackAction.Cancel -> {
                    notifyRejected(recommendResultListener)
                }

                PlaybackAction.Skip -> {
                    notifyDismissed(recommendResultListener)
                }

                // Stop ends the whole interaction on the player and counts as a rejection.
                PlaybackAction.Stop -> {
                    player.stopInteraction()
                    notifyRejected(recommendResultListener)
                }

                else -> {
                    // Any action not listed above counts as a rejection.
                    notifyRejected(recommendResultListener)
                }
            }
        } catch (e: CancellationException) {
            Logger.d(e.toString())
            // Rethrown so the caller sees the cancellation; finally still cleans the player up.
            player.stopInteraction()
            throw e
        } finally {
            player.cleanup()
        }

        return
    }
}
