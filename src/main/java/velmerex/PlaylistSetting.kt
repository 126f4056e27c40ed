/*
 * Models playlist choices as a closed hierarchy of singleton objects, grouped by source: Endel,
 * Music, QQMusic and Spotify. Any of them converts to and from JSON with the default kotlinx Json
 * instance. Each leaf's @SerialName becomes the polymorphic type discriminator, so the encoded
 * text names the exact object, while settingName is only a short label. Decoding hands back the
 * same singleton instance that was encoded.
 */
package velmerex

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
sealed class PlaylistSetting {
    companion object {
        /**
         * Reverses toJsonString: for example, {"type":"Endel.Focus"} yields FocusSetting. An
         * unknown discriminator or malformed text makes kotlinx throw a SerializationException
         * rather than return null.
         */
        fun fromJsonString(jsonString: String): PlaylistSetting {
            return Json.decodeFromString(serializer(), jsonString)
        }
    }

    fun toJsonString(): String {
        // Encodes through the base class serializer, which is what writes the discriminator; a
        // leaf's own object serializer would emit no type marker.
        return Json.encodeToString(serializer(), this)
    }

    /**
     * Not unique across branches: four objects return "Resume" and two return "Recommendation", so
     * tell settings apart by serial name, not by this label.
     */
    abstract val settingName: String

    sealed class EndelSetting : PlaylistSetting() {
        @Serializable
        @SerialName("Endel.Focus")
        object FocusSetting : EndelSetting() {
            override val settingName: String
                get() = "Focus"
        }

        @Serializable
        @SerialName("Endel.Recommendation")
        object RecommendationSetting : EndelSetting() {
            override val settingName: String
                get() = "Recommendation"
        }

        @Serializable
        @SerialName("Endel.Relax")
        object RelaxSetting : EndelSetting() {
            override val settingName: String
                get() = "Relax"
        }

        @Serializable
        @SerialName("Endel.Resume")
        object EndelResumeSetting : EndelSetting() {
            override val settingName: String
                get() = "Resume"
        }
    }

    sealed class MusicSetting : PlaylistSetting() {
        sealed class MusicPlaylistNameSetting : MusicSetting() {
            @Serializable
            @SerialName("Music.MusicPlaylistName.Library")
            object LibrarySetting : MusicPlaylistNameSetting() {
                override val settingName: String
                    get() = "Library"
            }

            @Serializable
            @SerialName("Music.MusicPlaylistName.MadeForYou")
            object MadeForYouSetting : MusicPlaylistNameSetting() {
                override val settingName: String
                    get() = "MadeForYou"
            }

            @Serializable
            @SerialName("Music.MusicPlaylistName.TopPlaylists")
            object TopPlaylistsSetting : MusicPlaylistNameSetting() {
                override val settingName: String
                    get() = "TopPlaylists"
            }
        }

        @Serializable
        @SerialName("Music.Resume")
        object MusicResumeSetting : MusicSetting() {
            override val settingName: String
                get() = "Resume"
        }
    }

    sealed class QQMusicSetting : PlaylistSetting() {
        @Serializable
        @SerialName("QQMusic.Resume")
        object QQMusicResumeSetting : QQMusicSetting() {
            override val settingName: String
                get() = "Resume"
        }
    }

    sealed class SpotifySetting : PlaylistSetting() {
        @Serializable
        @SerialName("Spotify.Recommendation")
        object SpotifyRecommendationSetting : SpotifySetting() {
            override val settingName: String
                get() = "Recommendation"
        }

        @Serializable
        @SerialName("Spotify.Resume")
        object SpotifyResumeSetting : SpotifySetting() {
            override val settingName: String
                get() = "Resume"
        }
    }
}
