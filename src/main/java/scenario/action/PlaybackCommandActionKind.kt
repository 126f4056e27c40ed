/*
 * Playback command kinds, serialized as playbackStart and playbackOneshot rather than as constant
 * names.
 */
package scenario.action

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PlaybackCommandActionKind {
  @SerialName("playbackStart")
  PLAYBACK_START,
  @SerialName("playbackOneshot")
  PLAYBACK_ONESHOT
}
