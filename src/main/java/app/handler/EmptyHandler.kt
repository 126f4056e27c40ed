/*
 * Provides a SystemMusicAppClient that reports no support: its state flow stays at Unsupported,
 * getStatus returns Unsupported, isAvailable returns false, and setPlayingItem and connect do
 * nothing.
 */
package app.handler

import musicapp.MusicAppStatus
import musicapp.SystemMusicAppClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import velmerex.MusicItemInfo

class EmptyHandler : SystemMusicAppClient {
    override val state: StateFlow<MusicAppStatus> = MutableStateFlow(MusicAppStatus.Unsupported)

    override fun getStatus(): MusicAppStatus {
        return MusicAppStatus.Unsupported
    }

    override fun setPlayingItem(musicInfo: MusicItemInfo?) {
        // Nothing to update.
    }

    override suspend fun isAvailable(): Boolean = false

    override suspend fun connect() {
        // Nothing to connect to.
    }
}
