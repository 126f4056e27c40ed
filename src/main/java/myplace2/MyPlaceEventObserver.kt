package myplace2

/**
 * An interface to support event callback registration.
 */
interface MyPlaceEventObserver {
    /**
     * Each event carries exactly one place, added or removed.
     */
    fun onPlaceAdded(myPlace: MyPlace)

    fun onPlaceRemoved(myPlace: MyPlace)
}
