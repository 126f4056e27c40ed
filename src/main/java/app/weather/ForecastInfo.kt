/*
 * Forecast result; weather text and temperature range may each be null.
 */
package app.weather

data class ForecastInfo(
    val weather: String?,
    val temperature: ForecastTemperature?,
)
