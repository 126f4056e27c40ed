/*
 * Commands aimed at a quick-access service; the playback variant also names a target app and a
 * start or one-shot kind.
 */
package scenario.action

sealed class CommandAction : Action() {
  data class CustomPlaybackCommandAction(
    val targetQuickAccessServiceId: String,
    val triggerData: String?
  ) : CommandAction()

  data class PlaybackCommandAction(
    val kind: PlaybackCommandActionKind,
    val targetQuickAccessServiceId: String,
    val targetAppId: String,
    val actionData: String?
  ) : CommandAction()
}
