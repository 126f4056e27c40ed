/*
 * Persists two values as JSON strings in StorageAccess under fixed keys. The registered location
 * goes through kotlinx serialization, and the service's location uses its own encode and decode.
 * Each getter returns null when nothing is stored. clear removes both keys together.
 */
package storage

import app.storage.StorageAccess
import app.weather.LocationInfo
import kotlinx.serialization.json.Json
import weather.APILocationInfo

/**
 * The registered location and the weather service's own location for it, kept in the app's
 * storage.
 */
class WeatherCache {
    fun getLocation(): LocationInfo? =
        StorageAccess.getString(KEY_LOCATION, null)?.let { Json.decodeFromString(LocationInfo.serializer(), it) }

    fun setLocation(location: LocationInfo) {
        StorageAccess.putString(KEY_LOCATION, Json.encodeToString(LocationInfo.serializer(), location))
    }

    fun getApiLocation(): APILocationInfo? =
        StorageAccess.getString(KEY_API_LOCATION, null)?.let { APILocationInfo.decodeFromString(it) }

    fun setApiLocation(location: APILocationInfo) {
        StorageAccess.putString(KEY_API_LOCATION, location.toJsonString())
    }

    fun clear() {
        StorageAccess.remove(KEY_LOCATION)
        StorageAccess.remove(KEY_API_LOCATION)
    }

    companion object {
        private const val KEY_LOCATION = "weather.cache.location"
        private const val KEY_API_LOCATION = "weather.cache.apiLocation"
    }
}
