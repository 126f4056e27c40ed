/*
 * Maps a MusicAction onto the injected SystemMusicAppClient: a stop clears the playing item by
 * passing null, a play sets its music item, and any other action is ignored.
 */
package scenario5

import musicapp.SystemMusicAppClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import scenario.action.MusicAction

/**
 * Forwards music actions to the system music app client.
 */
class ScenarioActionHandler : KoinComponent {

    fun handleAction(action: MusicAction) {
        if (action == MusicAction.StopAction) {
            systemMusicAppClient.setPlayingItem(null)
        }
        else if (action is MusicAction.PlayAction) {
            systemMusicAppClient.setPlayingItem(action.musicItemInfo)
        }
    }

    /**
     * Resolved lazily through Koin on first use.
     */
    private val systemMusicAppClient: SystemMusicAppClient by inject()
}
