/*
 * Serializable named location; its explicit serial name decouples the encoded type name from this
 * class's package.
 */
package app.weather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.weather.LocationInfo")
data class LocationInfo(
    val latitude: Double,
    val longitude: Double,
    val locationName: String,
)
