/*
 * Runs the media playback override prompt on the yes/no/cancel base: an optional feedback sound,
 * then a waiting sound, then a Skip result.
 */
package oblerex

import app.sound2.SoundPlayer
import interaction.PlaybackAction
import interaction.PlaybackListener
import interaction.SoundId
import interaction.SoundSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MediaPlaybackOverridePlugin(
    audioPlayer: SoundPlayer,
    private val interactionSound: SoundSource?,
    pluginStatusCallback: PlaybackListener,
    playFinishChime: Boolean,
    private val coroutineScope: CoroutineScope = MainScope(),

    ):AbstractYesNoCancelPlugin(
    audioPlayer = audioPlayer,
    interactionSound = interactionSound,
    pluginStatusCallback = pluginStatusCallback,
    playFinishChime = playFinishChime,
    coroutineScope = coroutineScope
){

    override fun startInteraction() {
        // The job is handed to the base class through setPendingJob; a CANCEL or ERROR from the
        // feedback sound reports its mapped result and skips the waiting sound.
        setPendingJob(coroutineScope.launch {
            beginInteraction()
            if(interactionSound != null) {
                val feedbackResult = playFeedbackSound()
                if (feedbackResult == PlayResult.CANCEL ||
                    feedbackResult == PlayResult.ERROR) {
                    onInteractionResultReceived(mapSoundResource(feedbackResult))
                    return@launch
                }
            }
            // Play the media playback override waiting sound.
            val sound = this@MediaPlaybackOverridePlugin.getSoundResourceProvider().resolve(SoundId.MEDIA_PLAYBACK_OVERRIDE_WAITING_SOUND)
            playSound(sound)
            // Skip is reported once the waiting sound finishes, whatever its result.
            onInteractionResultReceived(PlaybackAction.Skip)
        })
    }

}
