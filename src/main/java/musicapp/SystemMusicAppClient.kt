package musicapp

import kotlinx.coroutines.flow.StateFlow
import velmerex.MusicItemInfo

/**
 * Client of the platform's system music app (the "Music" choice of a music scenario).
 */
interface SystemMusicAppClient {
    /**
     * The player state reported to the JS side.
     */
    val state: StateFlow<MusicAppStatus>

    fun getStatus(): MusicAppStatus

    /**
     * The item the next playback starts with; null clears it.
     */
    fun setPlayingItem(musicInfo: MusicItemInfo?)

    suspend fun isAvailable(): Boolean

    /**
     * Asks for access to the music app.
     */
    suspend fun connect()
}
