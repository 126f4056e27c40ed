/*
 * Music actions: either a stateless stop singleton or a play action wrapping item info.
 */
package scenario.action

import velmerex.MusicItemInfo

sealed class MusicAction : Action() {
  object StopAction : MusicAction()

  data class PlayAction(val musicItemInfo: MusicItemInfo) : MusicAction()
}
