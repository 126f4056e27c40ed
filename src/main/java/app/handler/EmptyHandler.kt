package app.handler

import musicapp.MusicAppStatus
import musicapp.SystemMusicAppClient
import velmerex.MusicItemInfo

/**
 * This client always reports Unsupported and not available, and it ignores music info updates.
 */
class EmptyHandler : SystemMusicAppClient {
    override fun getStatus(): MusicAppStatus {
        return MusicAppStatus.Unsupported
    }

    override fun updateMusicInfo(musicInfo: MusicItemInfo) {
        // Nothing to update.
    }

    override suspend fun isAvailable(): Boolean = false
}
