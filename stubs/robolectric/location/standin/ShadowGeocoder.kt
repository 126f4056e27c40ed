package location.standin

// Stands in for the phone's geocoding service behind android.location.Geocoder, which Robolectric lacks (its own
// shadow answers only what a test gives each Geocoder instance, and the app creates its own). A Robolectric shadow,
// named in robolectric.properties: a location resolves to an address whose locality is the name of the nearest of the
// places that the run has named (the start's `place-name` command), or to no address while none is named.

import android.location.Address
import android.location.Geocoder
import android.location.Location
import java.util.Locale
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Geocoder::class)
class ShadowGeocoder {
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) {
        val place = places.minByOrNull { distance(latitude, longitude, it) }
        val addresses = listOfNotNull(place).take(maxResults).map {
            Address(Locale.getDefault()).apply {
                this.latitude = it.latitude
                this.longitude = it.longitude
                locality = it.name
            }
        }
        listener.onGeocode(addresses)
    }

    class Place(val latitude: Double, val longitude: Double, val name: String)

    companion object {
        /** The places that the run has named. */
        val places = mutableListOf<Place>()

        private fun distance(latitude: Double, longitude: Double, place: Place): Float {
            val result = FloatArray(1)
            Location.distanceBetween(latitude, longitude, place.latitude, place.longitude, result)
            return result[0]
        }
    }
}
