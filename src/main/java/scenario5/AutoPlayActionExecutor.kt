/*
 * Plays scenario audio actions through a SoundPlayer and reports each result, paired with a
 * follow-up Action from the action's callback list, to the caller's scene callback. execute picks
 * a path by AudioAction subtype. Speak-only and music actions play one command through
 * startInteraction, the yes/no action plays a command sequence, and NoAction runs
 * StartADayExecutor. Each path launches its own MainScope coroutine, so execute returns at once
 * and the callback runs on the main thread after the suspending play call finishes.
 */
package scenario5

import app.di.AppComponent
import app.log.Logger
import app.speech.StartADayExecutor
import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackCommand
import interaction.SoundPlayer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import scenario.action.Action
import scenario.action.ActionCallback
import scenario.action.ActionCallbackKind
import scenario.action.AudioAction

class AutoPlayActionExecutor(private val interactionHandler: SoundPlayer) :
    AppComponent {
    /**
     * Built on the same SoundPlayer, so the start-a-day flow plays through the player this class
     * uses.
     */
    private val sceneHandler = StartADayExecutor(interactionHandler)

    /**
     * Speak-only actions always get a feedback source, music actions only when feedbackSound is
     * set, and any other subtype plays with no source; the player's result goes to callback.
     */
    private fun startInteraction(
        command: PlaybackCommand,
        action: AudioAction,
        callback: (PlaybackAction) -> Unit
    ) {
        val audioSource = when (action) {
            is AudioAction.SpeakOnlyAction -> {
                AudioSource(
                    action.feedbackSound
                )
            }
            is AudioAction.MusicInteractionAction -> {
                action.feedbackSound?.let { AudioSource(it) }
            }
            else -> null
        }
        // Each call creates a new MainScope, so concurrent interactions each run in their own
        // coroutine.
        MainScope().launch {
            val interactionResult =
                interactionHandler.play(command, audioSource)
            callback(interactionResult)
        }
    }

    private fun startADayAction(scenePlayerCallback: (PlaybackAction, Action?) -> Unit) {
        MainScope().launch {
            val interactionResult =
                sceneHandler.startAction()
            // A null result from startAction is reported as Timeout, and no follow-up action is
            // offered.
            scenePlayerCallback(interactionResult ?: PlaybackAction.Timeout, null)
        }
    }

    private fun startYesNoAction(
        action: AudioAction.MediaPlaybackOverrideYesNoCancelAction,
        actionCallbackList: List<ActionCallback>,
        scenePlayerCallback: (PlaybackAction, Action?) -> Unit
    ) {
        // With an utterance, the sequence first speaks it with the feedback sound and then
        // overrides media playback with no sound. Without one, only the override plays, carrying
        // the feedback sound itself.
        val commands: List<Pair<PlaybackCommand, AudioSource?>>
        if (action.utterance != null) {
            val list = listOf(
                    Pair(
                        PlaybackCommand.SpeakOnly(
                            action.utterance,
                            false
                        ),
                        AudioSource(
                            action.feedbackSound
                        )
                    ),
                    Pair(PlaybackCommand.MediaPlaybackOverride(false), null)
                )
            commands = list
        } else {
            commands = listOf(Pair(
                        PlaybackCommand.MediaPlaybackOverride(false),
                        AudioSource(
                            action.feedbackSound
                        )
                    ))
        }
        MainScope().launch {
            val interactionResult = interactionHandler.playSequence(commands)
            // Reset selects the YES callback, Cancel the NO callback and Skip the TIMEOUT
            // callback; any other result passes null. The first entry of the matching kind wins,
            // and if there is none the action passed on is null.
            if (interactionResult == PlaybackAction.Reset) {
                val yesHandler = actionCallbackList.firstOrNull {
                    it.kind == ActionCallbackKind.YES_NO_CANCEL_RESULT_YES
                }?.action
                scenePlayerCallback(interactionResult, yesHandler)
            } else if (interactionResult == PlaybackAction.Cancel) {
                val noHandler = actionCallbackList.firstOrNull {
                    it.kind == ActionCallbackKind.YES_NO_CANCEL_RESULT_NO
                }?.action
                scenePlayerCallback(interactionResult, noHandler)
            } else if (interactionResult == PlaybackAction.Skip) {
                val timeoutHandler = actionCallbackList.firstOrNull {
                    it.kind == ActionCallbackKind.YES_NO_CANCEL_RESULT_TIMEOUT
                }?.action
                scenePlayerCallback(interactionResult, timeoutHandler)
            } else {
                scenePlayerCallback(interactionResult, null)
            }
        }
    }

    private fun startMusicInteraction(
        action: AudioAction.MusicInteractionAction,
        actionCallbackList: List<ActionCallback>,
        scenePlayerCallback: (PlaybackAction, Action?) -> Unit
    ) {
        // Music interactions always play the Cancel command; only the action's feedback sound
        // differs between them.
        val command =
            PlaybackCommand.Cancel
        val interactionCompleteHandler = actionCallbackList.firstOrNull {
            it.kind == ActionCallbackKind.MUSIC_INTERACTION_COMPLETE
        }?.action

        startInteraction(command,
            action) { interactionResult ->
            Logger.v("interactionResult=$interactionResult")
            // Only a Timeout result passes on the MUSIC_INTERACTION_COMPLETE action; any other
            // result, or no such callback, reports null.
            if (interactionResult == PlaybackAction.Timeout && interactionCompleteHandler != null) {
                scenePlayerCallback(interactionResult, interactionCompleteHandler)
            } else {
                scenePlayerCallback(interactionResult, null)
            }
        }
    }

    private fun startSpeakInteraction(
        action: AudioAction.SpeakOnlyAction,
        actionCallbackList: List<ActionCallback>,
        scenePlayerCallback: (PlaybackAction, Action?) -> Unit
    ) {
        // A null utterance is sent as an empty string rather than skipped.
        val command = PlaybackCommand.SpeakOnly(
            action.utterance ?: "",
            false
        )
        // As with music, only a Timeout result forwards this SPEAK_ONLY_COMPLETE action to
        // scenePlayerCallback.
        val speakOnlyCompleteHandler = actionCallbackList.firstOrNull {
            it.kind == ActionCallbackKind.SPEAK_ONLY_COMPLETE
        }?.action

        startInteraction(command,
            action) { interactionResult ->
            Logger.v("interactionResult=$interactionResult")
            if (interactionResult == PlaybackAction.Timeout && speakOnlyCompleteHandler != null) {
                scenePlayerCallback(interactionResult, speakOnlyCompleteHandler)
            } else {
                scenePlayerCallback(interactionResult, null)
            }
        }
    }

    /**
     * An AudioAction of any subtype other than these four does nothing, and scenePlayerCallback is
     * never called for it.
     */
    fun execute(action: AudioAction,
                actionCallbackList: List<ActionCallback>,
                scenePlayerCallback: (PlaybackAction, Action?) -> Unit) {
        if (action is AudioAction.SpeakOnlyAction) {
            startSpeakInteraction(
                action,
                actionCallbackList,
                scenePlayerCallback
            )
        } else if (action is AudioAction.MediaPlaybackOverrideYesNoCancelAction) {
            startYesNoAction(
                action,
                actionCallbackList,
                scenePlayerCallback
            )
        } else if (action is AudioAction.MusicInteractionAction) {
            startMusicInteraction(
                action,
                actionCallbackList,
                scenePlayerCallback
            )
        } else if (action is AudioAction.NoAction) {
            startADayAction(
                scenePlayerCallback
            )
        }
    }

    /**
     * Stops the shared player's interaction when this executor is released.
     */
    fun release() {
        interactionHandler.stopInteraction()
    }
}
