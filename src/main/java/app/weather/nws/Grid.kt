package app.weather.nws

import kotlinx.serialization.Serializable

// Grid position of a point as returned by api.weather.gov
@Serializable
internal data class Grid(
    val gridId: String,
    val gridX: Int,
    val gridY: Int
)
