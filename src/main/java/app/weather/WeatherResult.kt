package app.weather

/**
 * Result wrapper for weather operations.
 */
sealed class WeatherResult {
    /**
     * Carries no data; the registered location is read back from the cache.
     */
    object Success : WeatherResult()

    data class Failure(val errorReason: WeatherError) : WeatherResult()
}
