/*
 * Each constant's serial name equals its value string.
 */
package myplace2

import kotlinx.serialization.SerialName

@SerialName("jp.co.draratro.hes.knock.shared.myplace.PlaceType")
enum class PlaceType(val value: String) {
    @SerialName("home") Home("home"),
    @SerialName("office") Office("office"),
    @SerialName("school") School("school"),
    @SerialName("station") Station("station"),
    @SerialName("busStop") BusStop("busStop"),
    @SerialName("gym") Gym("gym"),
    @SerialName("other") Other("other");

    companion object {
        /**
         * Matching is exact and case-sensitive. "home" gives Home, while "Home" or "park" falls
         * back to Other instead of null.
         */
        fun fromDescription(placeDescription: String) = values().find {
            it.value == placeDescription
        } ?: Other
    }
}
