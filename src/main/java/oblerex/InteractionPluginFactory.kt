/*
 * Builds the InteractionPlugin that matches a PlaybackCommand, giving each one the shared
 * SoundPlayer obtained from Koin along with the caller's feedback sound and status listener. Each
 * call returns a new plugin instance, while the player is resolved once, on first use, and reused.
 */
package oblerex

import app.log.LogLevel
import app.log.Logger
import app.sound2.SoundPlayer
import interaction.PlaybackCommand
import interaction.PlaybackListener
import interaction.SoundSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import speech.engine.SpeechEngine

object InteractionPluginFactory : KoinComponent{

    /**
     * inject() returns a Lazy, so the Koin lookup happens on the first getAudioPlayer call rather
     * than when the object is initialised, and a missing definition fails at that call.
     */
    private val audioPlayerLazy: Lazy<SoundPlayer> = inject() // inject by koin

    private fun getAudioPlayer(): SoundPlayer{
        return audioPlayerLazy.value
    }

    fun createPlugin(
        pluginType: PlaybackCommand,
        interactionSound: SoundSource?,
        pluginStatusCallback: PlaybackListener,
        ttsEngine: SpeechEngine
    ): InteractionPlugin{
        // A when used as a value with no else branch must be exhaustive, so these branches cover
        // every PlaybackCommand; playFinishChime is copied from the command wherever the plugin
        // takes one.
        return when(pluginType){
            is PlaybackCommand.YesNoCancel -> {
                YesNoCancelPlugin(
                    audioPlayer = getAudioPlayer(),
                    interactionSound = interactionSound,
                    pluginStatusCallback = pluginStatusCallback,
                    playFinishChime = pluginType.playFinishChime
                )
            }
            is PlaybackCommand.MediaPlaybackOverride -> {
                MediaPlaybackOverridePlugin(
                    audioPlayer = getAudioPlayer(),
                    interactionSound = interactionSound,
                    pluginStatusCallback = pluginStatusCallback,
                    playFinishChime = pluginType.playFinishChime
                )
            }
            is PlaybackCommand.SpeakOnly -> {
                // Blank text is only logged as a warning; the plugin is still built with it.
                if(pluginType.textForTTS.isBlank()){
                    Logger.writeRecord{
                        level(LogLevel.Warning)
                        message("WARNING: Empty string for TTS detected. Is this a debug build???")
                    }
                }
                // ttsEngine is passed to this plugin alone; the other branches ignore it.
                SpeakOnlyPlugin(
                    audioPlayer = getAudioPlayer(),
                    interactionSound = interactionSound,
                    textForTTS = pluginType.textForTTS,
                    pluginStatusCallback = pluginStatusCallback,
                    ttsEngine = ttsEngine,
                    playFinishChime = pluginType.playFinishChime
                )
            }
            // Matched by equality rather than type, so Cancel has a single instance. It takes
            // no playFinishChime.
            PlaybackCommand.Cancel -> {
                MusicInteractionPlugin(
                    audioPlayer = getAudioPlayer(),
                    interactionSound = interactionSound,
                    pluginStatusCallback = pluginStatusCallback
                )
            }
            is PlaybackCommand.AudioPlay -> {
                // The sound to play comes from the command's own soundId.
                AudioPlayPlugin(
                    audioPlayer = getAudioPlayer(),
                    soundId = pluginType.soundId,
                    interactionSound = interactionSound,
                    pluginStatusCallback = pluginStatusCallback
                )
            }
        }
    }
}
