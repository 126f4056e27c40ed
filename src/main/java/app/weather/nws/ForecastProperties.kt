package app.weather.nws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Forecast response of api.weather.gov; only its "properties" object is read
@Serializable
internal data class ForecastProperties(
    @SerialName("properties")
    val periods: ForecastPeriods? = null
)
