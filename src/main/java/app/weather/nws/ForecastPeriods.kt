package app.weather.nws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// "properties" object of the forecast response; its periods, the first being the nearest
@Serializable
internal data class ForecastPeriods(
    @SerialName("periods")
    val items: List<ForecastPeriod>? = null
)

@Serializable
internal data class ForecastPeriod(
    val shortForecast: String? = null
)
