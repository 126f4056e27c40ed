/*
 * Keys for the start-a-day options: date and time, weather, and the two reading settings.
 */
package app.settings

enum class StartADayKey(
    val keyName: String,
) {
    Datetime("settings.startaday.datetime"),
    Weather("settings.startaday.weather"),
    WeatherReading("settings.startaday.weatherReading"),
    TemperatureReading("settings.startaday.temperatureReading"),
}
