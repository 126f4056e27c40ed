/*
 * Gets locations and forecasts from a weather HTTP API; subclasses supply the URLs, the headers,
 * the response parsing and the support checks. getLocationFor checks the coordinates, and
 * getForecastInfoFor checks whether the location is supported, before either sends a request. Both
 * then call buildUrl with a UrlType and send a GET through executeRequest, which adds the headers
 * from getHeaders. They parse a successful response with the subclass parser and turn every
 * failure into an ApiResult.Failure that holds a WeatherError.
 */
package weather

import app.log.Logger
import app.result.ApiResult
import app.weather.ForecastInfo
import app.weather.LocationInfo
import app.weather.LocationValidator
import app.weather.WeatherError
import io.ktor.client.HttpClient
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import jp.co.draratro.hes.knock.shared.network.HttpRequestException

abstract class WeatherService(private val httpClient: HttpClient) {
    /**
     * Each service must parse the response into [APILocationInfo]
     */
    abstract suspend fun parseLocation(response: HttpResponse): APILocationInfo?

    /**
     * Build url for the given [urlType]
     */
    abstract fun buildUrl(urlType: UrlType): String

    /**
     * Check for location support
     */
    abstract fun isLocationSupported(location: APILocationInfo): Boolean

    /**
     * Each service must parse the response into [ForecastInfo]
     */
    abstract suspend fun parseForecast(response: HttpResponse): ForecastInfo

    /**
     * Each service might have custom header for request
     */
    abstract fun getHeaders(): Map<String, String>?

    /**
     * Convert exceptions to [WeatherError]
     */
    private fun mapError(httpException: HttpRequestException) =
        if (httpException.errorValue == 404) {
            // A 404 becomes UnknownError with no status attached; any other code keeps its code
            // and message, so a 500 with message "x" becomes ApiResponseError(500, "x").
            WeatherError.UnknownError
        } else {
            WeatherError.ApiResponseError(
                httpException.errorValue,
                httpException.errorMessage
            )
        }

    /**
     * Validate location before executing request
     */
    private fun isValidLocation(locationInfo: LocationInfo): Boolean =
        LocationValidator.isValidCoordinate(
            latitude = locationInfo.latitude,
            longitude = locationInfo.longitude
        ).also {
            // The result is only logged when it fails; also returns the validator's boolean
            // unchanged.
            if (!it) {
                Logger.info("LocationInfo invalid locationInfo = $locationInfo")
            }
        }

    /**
     * Execute request to the url with given headers.
     */
    internal suspend fun executeRequest(url: String): ApiResult<HttpRequestException, HttpResponse> =
        try {
            // Get any required headers for our request
            val headers = getHeaders()

            // Build our request
            val request: HttpRequestBuilder = HttpRequestBuilder().apply {
                url(url)
                // When getHeaders returns null, no headers are added; otherwise every map entry is
                // appended as a header.
                headers?.let { headers ->
                    headers { headers.forEach { append(it.key, it.value) } }
                }
                // Every request from this class is a GET.
                method = HttpMethod.Get
            }

            // Execute request
            val httpResponse = HttpStatement(request, httpClient).execute()

            // return success
            ApiResult.Success(httpResponse)
        } catch (e: Exception) {
            Logger.debug("Exception = $e")
            ApiResult.Failure(e as HttpRequestException)
        }

    /**
     * Location of the forecast is already parsed
     */
    suspend fun getForecastInfoFor(location: APILocationInfo): ApiResult<WeatherError, ForecastInfo> =
        if (isLocationSupported(location).not()) {
            // An unsupported location returns before buildUrl runs, so no request is sent.
            Logger.info("Illegal location sent to API: $location")
            ApiResult.Failure(WeatherError.UnknownError)
        } else {
            val url = buildUrl(
                UrlType.Forecast(location)
            )

            // Unlike getLocationFor, this path does not use mapError, so a 404 here becomes
            // ApiResponseError(404, message) and not UnknownError.
            when (val apiResult = executeRequest(url)) {
                is ApiResult.Failure -> {
                    val error = apiResult.error
                    Logger.debug("Request failed with exception: $error")
                    ApiResult.Failure(
                        WeatherError.ApiResponseError(
                            httpStatusCode = error.errorValue,
                            errorMessage = error.errorMessage
                        )
                    )
                }
                is ApiResult.Success -> {
                    // Only NoTransformationFoundException is caught and turned into null; any
                    // other exception from parseForecast reaches the caller.
                    val forecast = try {
                        parseForecast(apiResult.value)
                    } catch (e: NoTransformationFoundException) {
                        Logger.debug("Exception = $e")
                        null
                    }
                    forecast?.let {
                        // A forecast counts as usable if weather or temperature is present; when
                        // both are null it becomes NetworkError, as a failed parse does.
                        if (it.weather == null && it.temperature == null) {
                            ApiResult.Failure(WeatherError.NetworkError)
                        } else {
                            ApiResult.Success(it)
                        }
                    } ?: ApiResult.Failure(WeatherError.NetworkError)
                }
            }
        }

    /**
     * [LocationInfo] is used to get more information about [APILocationInfo] which can be used for either service type
     */
    suspend fun getLocationFor(locationInfo: LocationInfo): ApiResult<WeatherError, APILocationInfo> =
        if (!isValidLocation(locationInfo)) {
            // Coordinates that fail LocationValidator end here with UnknownError, and no URL is
            // built.
            Logger.debug("Invalid location locationInfo = $locationInfo")
            ApiResult.Failure(WeatherError.UnknownError)
        } else {
            val url = buildUrl(
                UrlType.Location(locationInfo)
            )

            when (val apiResult = executeRequest(url)) {
                is ApiResult.Failure -> {
                    val error = apiResult.error
                    Logger.debug("Request failed with exception: $error")
                    // Request failures go through mapError, so a 404 here gives UnknownError.
                    ApiResult.Failure(mapError(error))
                }
                is ApiResult.Success -> {
                    // A null from parseLocation and a failed body transformation both leave
                    // location null, and both end as NetworkError below.
                    val location = try {
                        parseLocation(apiResult.value)
                    } catch (e: NoTransformationFoundException) {
                        Logger.debug("Exception = $e")
                        null
                    }

                    Logger.debug("location = $location")
                    if (location != null) {
                        ApiResult.Success(location)
                    } else {
                        ApiResult.Failure(WeatherError.NetworkError)
                    }
                }
            }
        }
}
