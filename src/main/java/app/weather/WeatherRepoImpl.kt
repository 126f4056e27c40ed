/*
 * Registers a user location with a weather service picked by country and detected language,
 * caching the location and the service's matching record. getForecastFor works only after a
 * successful registration and only for that exact location; a missing language or a switch of
 * service since then yields null.
 */
package app.weather

import app.log.Logger
import app.result.ApiResult as ServiceResult
import country.CountrySelector
import localization.LanguageUtils
import seeds.SeedsWeatherAPI
import storage.WeatherCache
import weather.APILocationInfo
import weather.WeatherService
import weather.WeatherServiceSelector

class WeatherRepoImpl(
    private val cache: WeatherCache
) : WeatherRepo {
    /**
     * @return The selected weather service for current country and locale,
     * or null if locale is not available.
     */
    private fun selectService(): WeatherService? {
        val country = CountrySelector.select()
        // A null language makes both callers give up: registration fails and forecasting returns
        // null.
        val locale = LanguageUtils().detectLanguage() ?: return null

        return WeatherServiceSelector.select(country, locale)
    }

    override fun getLocation(): LocationInfo? {
        return cache.getLocation()
    }

    override suspend fun registerLocationInfo(location: LocationInfo): WeatherResult {
        val weatherService = selectService()

        if (weatherService == null) {
            return WeatherResult.Failure(WeatherError.NetworkError)
        }

        val result = weatherService.getLocationFor(location)

        return when (result) {
            is ServiceResult.Failure -> {
                val error = result.error
                // Only used for the log; every non-Seeds service is labelled NWSWeatherAPI.
                val name = when (weatherService) {
                    is seeds.SeedsWeatherAPI -> "SeedsWeatherAPI"
                    else -> "NWSWeatherAPI"
                }
                Logger.warning("Weather: Failed to register location for service $name with error: $error")
                // The service's error is passed through unchanged as the failure reason.
                WeatherResult.Failure(error)
            }
            is ServiceResult.Success<*> -> {
                val value = result.value as APILocationInfo
                // Clearing must come before the two writes; reversing the order would erase the
                // new location.
                cache.clear() // Clear all data, we'll store all the info we need in the cache
                cache.setLocation(location)
                cache.setApiLocation(value)

                WeatherResult.Success
            }
        }
    }

    override suspend fun getForecastFor(location: LocationInfo): ForecastInfo? {
        val scriptLocation = cache.getLocation()
        val script = selectService()

        if (script == null) {
            // No weather service is available for the current locale
            return null
        }

        // Data class equality compares latitude, longitude and name, so LocationInfo(35.0, 139.0,
        // "A") matches only a registered location with those exact values; a changed name alone
        // gives null.
        val locationForAPI = if (scriptLocation == location) {
            cache.getApiLocation()
        } else {
            Logger.debug("No location registered, return null")
            null
        }
        // Catches a cached record made for another service, e.g. registered under Seeds but the
        // current country or language now selects NWS.
        val isLocationValid = app.weather.LocationValidator.isLocationValidFor(script, locationForAPI)

        if (locationForAPI == null || !isLocationValid) {
            Logger.debug("isLocationValid = $isLocationValid, locationForAPI = $locationForAPI returning null")
            Logger.debug("If isLocationValid = false, user may have changed the locale settings")
            return null
        }

        val result = script.getForecastInfoFor(locationForAPI)

        return when (result) {
            is ServiceResult.Failure -> {
                val error = result.error
                val name = when (script) {
                    is seeds.SeedsWeatherAPI -> "SeedsWeatherAPI"
                    else -> "NWSWeatherAPI"
                }
                Logger.warning("Weather: Failed to get weather info for service $name with error: $error")
                // Service failures are logged and reported as a null forecast, same as having no
                // location.
                null
            }
            is ServiceResult.Success<*> -> {
                val value = result.value as ForecastInfo
                Logger.debug("Succeeded getting weather info. Forecast: $value")
                value
            }
        }
    }
}
