/*
 * Lists the events an action can report back. Each constant is serialized under the camelCase name
 * in its SerialName annotation, not under the Kotlin constant name.
 */
package scenario.action

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ActionCallbackKind {
  @SerialName("speakOnlyComplete")
  SPEAK_ONLY_COMPLETE,
  @SerialName("yesNoCancelResultYes")
  YES_NO_CANCEL_RESULT_YES,
  @SerialName("yesNoCancelResultNo")
  YES_NO_CANCEL_RESULT_NO,
  /**
   * A timeout is reported as its own result, separate from yes and no.
   */
  @SerialName("yesNoCancelResultTimeOut")
  YES_NO_CANCEL_RESULT_TIMEOUT,
  @SerialName("musicInteractionComplete")
  MUSIC_INTERACTION_COMPLETE,
  @SerialName("playbackStartComplete")
  PLAYBACK_START_COMPLETE,
}
