/*
 * Builds api.weather.gov request URLs and parses its JSON responses for the WeatherService base
 * class. A location lookup for a latitude and longitude point returns a grid, which parseLocation
 * turns into a LocationInfoForNWS. That location then builds the forecast URL, and parseForecast
 * keeps only the first period's short forecast text.
 */
package app.weather.nws

import app.log.Logger
import app.weather.ForecastInfo
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.appendPathSegments
import io.ktor.http.path
import io.ktor.http.takeFrom
import weather.APILocationInfo
import weather.UrlType
import weather.WeatherService
import weather.config.WeatherServiceConfig

internal class NWSWeatherAPI(
    httpClient: HttpClient
) : WeatherService(httpClient) {
    /**
     * Location builds the points lookup, whose response yields the grid. Forecast then requests
     * that grid's forecast, e.g. gridId X, gridX 31, gridY 80 gives gridpoints/X/31,80/forecast.
     */
    override fun buildUrl(urlType: UrlType): String {
        val builder = buildBaseRequest()
        when (urlType) {
            is UrlType.Location -> builder.path("points/${urlType.point.latitude},${urlType.point.longitude}")
            is UrlType.Forecast -> {
                // Forecast URLs accept only an NWS location, so any other location type throws
                // ClassCastException here; isLocationSupported lets callers check first.
                val location = urlType.location as APILocationInfo.LocationInfoForNWS
                builder.appendPathSegments(
                    "gridpoints",
                    location.gridId,
                    "${location.gridX},${location.gridY}",
                    "forecast"
                )
            }
        }

        return builder.build().toString().also {
            Logger.debug { "url = $it" }
        }
    }

    /**
     * No extra request headers are sent.
     */
    override fun getHeaders(): Map<String, String>? = null

    override fun isLocationSupported(location: APILocationInfo) =
        location is APILocationInfo.LocationInfoForNWS

    override suspend fun parseForecast(response: HttpResponse): ForecastInfo {
        val forecast = response.body<ForecastProperties?>()
        // Temperature is always null, and a missing body, missing periods or an empty list gives a
        // null weather text.
        return ForecastInfo(weather = forecast?.periods?.items?.firstOrNull()?.shortForecast, temperature = null)
    }

    override suspend fun parseLocation(response: HttpResponse): APILocationInfo? =
        response.body<GridProperties?>()?.grid?.let {
            APILocationInfo.LocationInfoForNWS(
                gridId = it.gridId,
                gridX = it.gridX,
                gridY = it.gridY
            )
        }

    private fun buildBaseRequest(): URLBuilder =
        HttpRequestBuilder().url.apply {
            protocol = URLProtocol.HTTPS
            host = "api.weather.gov"
            // A non-null nwsUrl from WeatherServiceConfig replaces the protocol and host set above
            // through takeFrom.
            WeatherServiceConfig.nwsUrl()?.let { takeFrom(it) }
        }

    private companion object
}
