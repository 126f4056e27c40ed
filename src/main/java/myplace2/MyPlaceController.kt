package myplace2

/**
 * Controller for providing place information, tracking the place relationship status, broadcasting of the place related events.
 */
interface MyPlaceController {

    /** To be called to prepare the controller (similar to onCreate()) */
    fun start()

    /** To be called when the controller isn't needed any more (similar to onDestroy()) */
    fun stop()


    // Operations with MyPlace entries

    /**
     * Called when there is a need to add a MyPlace
     */
    fun addMyPlace(myPlace: MyPlace)

    /**
     * Called when there is a need to remove a MyPlace
     */
    fun removeMyPlace(myPlace: MyPlace)

    /**
     * Check if the myPlace already exists
     */
    fun isKnownPlace(myPlaceId: String): Boolean

    /**
     * Checks whether the current position is inside the place with the given id
     */
    suspend fun isInside(myPlaceId: String): Boolean

    // Observing of MyPlace events

    /** Method to register the observer which will be notified about MyPlace events */
    fun registerObserver(myPlaceEventObserver: MyPlaceEventObserver)

    /** Method to remove the observer */
    fun unregisterObserver(myPlaceEventObserver: MyPlaceEventObserver)
}
