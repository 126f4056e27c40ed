/*
 * Groups one playlist setting for each of four services into a value object with field-by-field
 * equality, used inside VelmeRexSettings.
 */
package velmerex

import velmerex.PlaylistSetting.EndelSetting
import velmerex.PlaylistSetting.MusicSetting
import velmerex.PlaylistSetting.QQMusicSetting
import velmerex.PlaylistSetting.SpotifySetting

class PlaylistSettings(
    val spotify: SpotifySetting,
    val endel: EndelSetting,
    val music: MusicSetting,
    val qqMusic: QQMusicSetting
) {
    override fun toString(): String {
        // The printed name is DefaultPlaylistSettings, not the class name, so log output shows
        // that name.
        return "DefaultPlaylistSettings(spotify=$spotify, endel=$endel, music=$music, qqMusic=$qqMusic)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlaylistSettings) return false

        if (spotify != other.spotify) return false
        if (endel != other.endel) return false
        if (music != other.music) return false
        return qqMusic == other.qqMusic
    }

    /**
     * Combines the same four fields that equals compares, using a multiplier of 31, so equal
     * objects always have equal hashes.
     */
    override fun hashCode(): Int {
        var result = spotify.hashCode()
        result = 31 * result + endel.hashCode()
        result = 31 * result + music.hashCode()
        result = 31 * result + qqMusic.hashCode()
        return result
    }
}
