/*
 * Audio actions: a stateless no-op singleton, plus speech, music-interaction and yes/no prompt
 * actions that carry callbacks.
 */
package scenario.action

sealed class AudioAction : Action() {
  object NoAction : AudioAction()

  data class SpeakOnlyAction(
    val utterance: String,
    val feedbackSound: String,
    val callbacks: List<ActionCallback>? = null
  ) : AudioAction()

  data class MusicInteractionAction(
    val feedbackSound: String?,
    val outputContexts: List<OutputContext>,
    val callbacks: List<ActionCallback>
  ) : AudioAction()

  data class MediaPlaybackOverrideYesNoCancelAction(
    val utterance: String?,
    val feedbackSound: String,
    val callbacks: List<ActionCallback>
  ) : AudioAction()
}
