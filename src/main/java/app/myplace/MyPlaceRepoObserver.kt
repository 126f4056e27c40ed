package app.myplace

import myplace2.MyPlace

/**
 * Notified with the full set of places whenever the stored places change.
 */
interface MyPlaceRepoObserver {
    /**
     * Called while the repository holds its lock, after each successful write or removal.
     */
    fun onPlacesChanged(places: Set<MyPlace>)
}
