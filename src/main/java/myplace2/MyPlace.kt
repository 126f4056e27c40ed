package myplace2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A class describing information about place
 * @param id Unique identifier of myPlace entry
 * @param displayName Name associated with the place that could be used in different UI components to describe the place
 * @param latitude Latitude associated with the MyPlace
 * @param longitude Longitude associated with the MyPlace
 * @param radius Radius associated with the MyPlace
 * @param placeType Place type (Home, Office, etc)
 */
@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.myplace.MyPlace")
data class MyPlace (
    val id: String,
    val displayName: String,
    val latitude: Double,
    val longitude: Double,
    val radius: Double,
    val placeType: PlaceType
) {

    /**
     * Construction, including deserialization, throws IllegalArgumentException unless id parses as
     * a Long ("42" passes, "home" fails), coordinates are within degree range and radius is above
     * zero.
     */
    init {
        require(id.toLongOrNull() != null)
        require(latitude in -90.0..90.0)
        require(longitude in -180.0..180.0)
        require(radius > 0)
    }
}
