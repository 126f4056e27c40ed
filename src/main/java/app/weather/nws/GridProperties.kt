package app.weather.nws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Points response of api.weather.gov; its "properties" object holds the [Grid]
@Serializable
internal data class GridProperties(
    @SerialName("properties")
    val grid: Grid? = null
)
