/*
 * Failure reasons: HTTP status with message, network failure, or unknown error.
 */
package app.weather

/**
 * Error types for weather operations.
 */
sealed class WeatherError {
    data class ApiResponseError(val httpStatusCode: Int, val errorMessage: String) : WeatherError()
    object NetworkError : WeatherError()
    object UnknownError : WeatherError()
}
