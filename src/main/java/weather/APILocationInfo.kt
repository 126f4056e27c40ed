/*
 * Describes the locations the weather APIs need, using one sealed class with an NWS grid variant
 * and a city-id variant. The class turns them into JSON and back through one shared Json setup, so
 * decodeFromString returns the same variant that toJsonString wrote.
 */
package weather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Location that is required to get weather forecast info.
 */
@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.weather.apis.APILocationInfo")
sealed class APILocationInfo {
    @Serializable
    @SerialName("LocationInfoForNWS")
    data class LocationInfoForNWS(val gridId: String, val gridX: Int, val gridY: Int): APILocationInfo()

    @Serializable
    @SerialName("LocationInfoForSeedsService")
    data class LocationInfoForSeedsService(val cityId: String): APILocationInfo()

    fun toJsonString(): String =
        json.encodeToString(serializer(), this)

    companion object {
        private val json = Json {
            // The JSON gets a "#class" field that holds the variant's serial name, and
            // decodeFromString uses that field to choose which subclass to build.
            classDiscriminator = "#class"
        }

        fun decodeFromString(jsonString: String): APILocationInfo =
            json.decodeFromString<APILocationInfo>(serializer(), jsonString)
    }
}
