package app.weather

interface WeatherRepo {
    fun getLocation(): LocationInfo?

    suspend fun registerLocationInfo(
        location: LocationInfo
    ): WeatherResult

    suspend fun getForecastFor(
        location: LocationInfo,
    ): ForecastInfo?
}
