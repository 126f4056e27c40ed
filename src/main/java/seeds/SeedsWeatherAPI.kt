/*
 * Overrides the WeatherService steps for one service. buildUrl gives the address for each UrlType,
 * getHeaders adds the client key, and the two parse methods read JSON bodies through Ktor's body.
 * The location step yields a city id, which the forecast URL then needs, and isLocationSupported
 * tells whether a location is of that kind.
 */
package seeds

import app.config2.ServerConfig
import app.log.Logger
import app.weather.ForecastInfo
import app.weather.ForecastTemperature
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments
import localization.SupportedLocale
import weather.APILocationInfo
import weather.UrlType
import weather.WeatherService

/**
 * The Japanese weather service: a point gives a city id ({"city":{"id":..}}), a city id gives the
 * daily forecasts ({"daily":[{"weather":{"description":..},"temperature":{"celsius":{max,min}}}]}).
 * Its address and client key come from the server config.
 */
class SeedsWeatherAPI(
    httpClient: HttpClient,
    private val config: ServerConfig,
    private val locale: SupportedLocale
) : WeatherService(httpClient) {

    override fun buildUrl(urlType: UrlType): String {
        // Starts from the configured server URL; the path segments below are appended to its path.
        val builder = URLBuilder(config.serverUrl)
        when (urlType) {
            is UrlType.Location -> {
                // For latitude 35.0 and longitude 139.0 this gives
                // <server>/city?lat=35.0&lon=139.0, followed by the lang parameter added below.
                builder.appendPathSegments("city")
                builder.parameters.append("lat", urlType.point.latitude.toString())
                builder.parameters.append("lon", urlType.point.longitude.toString())
            }
            is UrlType.Forecast -> {
                // A location of any other kind fails this cast with ClassCastException;
                // isLocationSupported reports whether a location is of this kind.
                val location = urlType.location as APILocationInfo.LocationInfoForSeedsService
                builder.appendPathSegments("forecast", "daily")
                builder.parameters.append("city", location.cityId)
            }
        }
        // Added for both URL types, after their own parameters.
        builder.parameters.append("lang", locale.languageCode)
        return builder.buildString().also {
            Logger.debug { "url = $it" }
        }
    }

    /**
     * Always returns a one-entry map, never null.
     */
    override fun getHeaders(): Map<String, String>? = mapOf(CLIENT_KEY_HEADER to config.clientKey)

    override fun isLocationSupported(location: APILocationInfo) =
        location is APILocationInfo.LocationInfoForSeedsService

    /**
     * A null body, or a body without a city, gives null.
     */
    override suspend fun parseLocation(response: HttpResponse): APILocationInfo? =
        response.body<City?>()?.city?.let { APILocationInfo.LocationInfoForSeedsService(cityId = it.id) }

    /**
     * The first day of the list is today's forecast.
     */
    override suspend fun parseForecast(response: HttpResponse): ForecastInfo {
        // An empty daily list or missing fields give null weather and null temperature instead of
        // an exception. The temperature is null whenever celsius is absent.
        val today = response.body<Daily?>()?.daily?.firstOrNull()
        return ForecastInfo(
            weather = today?.weather?.description,
            temperature = today?.temperature?.celsius?.let { ForecastTemperature(highest = it.max, lowest = it.min) }
        )
    }

    private companion object {
        const val CLIENT_KEY_HEADER = "X-Client-Key"
    }
}
