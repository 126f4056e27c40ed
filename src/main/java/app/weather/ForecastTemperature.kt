/*
 * Highest and lowest forecast temperatures as whole numbers, each nullable.
 */
package app.weather

data class ForecastTemperature(
    val highest: Long?,
    val lowest: Long?,
)
