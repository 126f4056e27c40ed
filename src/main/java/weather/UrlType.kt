package weather

import app.weather.LocationInfo

/**
 * What a weather service request asks for: the service's own location for a point, or the
 * forecast for that location.
 */
sealed class UrlType {
    data class Location(val point: LocationInfo) : UrlType()
    data class Forecast(val location: APILocationInfo) : UrlType()
}
