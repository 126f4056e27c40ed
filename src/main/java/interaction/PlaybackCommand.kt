/*
 * Requests handed to SoundPlayer.play: YesNoCancel, MediaPlaybackOverride and SpeakOnly carry a
 * playFinishChime flag, SpeakOnly also text to synthesize, AudioPlay a SoundId, and Cancel
 * nothing.
 */
package interaction

sealed class PlaybackCommand {
    internal data class YesNoCancel(val playFinishChime: Boolean) : PlaybackCommand()

    internal data class MediaPlaybackOverride(
        val playFinishChime: Boolean,
    ) : PlaybackCommand()

    internal object Cancel : PlaybackCommand()

    /**
     * @param textForTTS Text to synthesize
     */
    internal data class SpeakOnly(
        val textForTTS: String,
        val playFinishChime: Boolean,
    ) : PlaybackCommand()

    internal data class AudioPlay(
        val soundId: SoundId,
    ) : PlaybackCommand()
}
