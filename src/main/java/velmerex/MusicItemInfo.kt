/*
 * Holds one music item (id, title, optional artwork URL, play parameters and library type) as a
 * serializable value that the companion's fromJson builds from a JSON string. Equality and hashing
 * cover all five properties, so two items decoded with the same fields act as the same key in maps
 * and sets.
 */
package velmerex

import app.log.Logger
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

@Serializable
class MusicItemInfo(
    val id: String,
    val title: String,
    val artworkUrl: String?,
    val playParameters: String?,
    val libraryType: MusicLibraryType?
) {
    companion object {
        // Returns null when the JSON cannot be decoded.
        fun fromJson(jsonString: String): MusicItemInfo? {
            return try {
                // Using the nullable serializer makes a JSON literal null decode to null instead
                // of throwing; malformed JSON throws and is caught below.
                Json.decodeFromString(serializer().nullable, jsonString)
            } catch (e: Exception) {
                // After logging at debug level the method returns null, so callers cannot tell bad
                // input apart from a JSON null.
                Logger.debug("Failed to decode. $e")
                null
            }
        }
    }

    override fun toString(): String {
        return "MusicItemInfo(id=$id, title=$title, artworkUrl=$artworkUrl, playParameters=$playParameters, libraryType=$libraryType)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MusicItemInfo) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (artworkUrl != other.artworkUrl) return false
        if (playParameters != other.playParameters) return false
        return libraryType == other.libraryType
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        // Null optional fields hash as 0, which agrees with equals treating two nulls as equal.
        result = 31 * result + (artworkUrl?.hashCode() ?: 0)
        result = 31 * result + (playParameters?.hashCode() ?: 0)
        result = 31 * result + (libraryType?.hashCode() ?: 0)
        return result
    }

}
