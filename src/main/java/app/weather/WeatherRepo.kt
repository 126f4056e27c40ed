package app.weather

interface WeatherRepo {
    fun getLocation(): LocationInfo?

    // Another name of getLocation that callers use
    fun currentLocationInfo(): LocationInfo? = getLocation()

    suspend fun registerLocationInfo(
        location: LocationInfo
    ): WeatherResult

    suspend fun getForecastFor(
        location: LocationInfo,
    ): ForecastInfo?
}
