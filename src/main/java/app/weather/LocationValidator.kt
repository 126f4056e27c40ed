/*
 * Checks coordinate ranges and whether a stored API location belongs to the given weather service.
 */
package app.weather

import app.weather.nws.NWSWeatherAPI
import seeds.SeedsWeatherAPI
import weather.APILocationInfo
import weather.WeatherService

object LocationValidator {
    fun isValidCoordinate(latitude: Double, longitude: Double): Boolean {
        return !(latitude < -90.0 || latitude > 90.0 || longitude < -180.0 || longitude > 180.0)
    }

    /**
     * True only when service and location kinds pair up, Seeds with Seeds or NWS with NWS; a null
     * location gives false.
     */
    fun isLocationValidFor(service: WeatherService, locationForAPI: APILocationInfo?): Boolean {
        val seedsError = service is SeedsWeatherAPI && locationForAPI is APILocationInfo.LocationInfoForSeedsService
        val nwsError = service is NWSWeatherAPI && locationForAPI is APILocationInfo.LocationInfoForNWS

        return seedsError || nwsError
    }
}
