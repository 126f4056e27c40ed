/*
 * Mirrors the injected repository's places in a local set and passes each place to the subclass
 * through addMyPlace and removeMyPlace. start registers a repository observer, loads every stored
 * place, adds each one, then calls onStarted. stop undoes this in reverse order. Each repository
 * change goes through replacePlaces, which removes the old places before adding the new ones.
 */
package myplace2

import app.log.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.myplace.MyPlaceRepoObserver
import app.myplace.MyPlaceRepository

abstract class MyPlaceControllerBase : MyPlaceController, KoinComponent {

    private val repository: MyPlaceRepository by inject()

    /**
     * Both add and remove loops hold this monitor, so one batch of subclass calls never
     * interleaves with another batch.
     */
    private val lock = Any()

    private var myPlaces = mutableSetOf<MyPlace>()

    private val observer: MyPlaceRepoObserver = object : MyPlaceRepoObserver {
        override fun onPlacesChanged(newPlaces: Set<MyPlace>) {
            replacePlaces(newPlaces)
        }
    }

    /**
     * Returns a copy, so callers never see a later reassignment or mutation of the set.
     */
    protected fun getMyPlaces(): Set<MyPlace> = myPlaces.toSet()

    private fun loadMyPlaces() {
        if (getMyPlaces().isNotEmpty()) {
            Logger.writeMessage("Trying to populate myPlaces list at startup when list is not empty")
        }
        myPlaces = repository.getAll().toMutableSet()
    }


    /**
     * For old {A, B} and new {B, C}, this calls removeMyPlace(A) and removeMyPlace(B), then
     * addMyPlace(B) and addMyPlace(C). B is removed and then added again.
     */
    open fun replacePlaces(places: Set<MyPlace>) {
        // Remove the current places before replacing them
        removePlaces(myPlaces)
        myPlaces = places.toMutableSet()
        // Add the new places
        addPlaces(places)
    }

    private fun addPlaces(places: Set<MyPlace>) {
        synchronized(lock) {
            places.forEach {
                addMyPlace(it)
            }
        }
    }

    private fun removePlaces(places: Set<MyPlace>) {
        synchronized(lock) {
            places.forEach {
                removeMyPlace(it)
            }
        }
    }

    abstract fun onStarted()
    abstract fun onStopped()

    override fun stop() {
        repository.removeObserver(observer)
        removePlaces(myPlaces)
        myPlaces.clear()
        onStopped()
    }

    override fun start() {
        repository.addObserver(observer)
        loadMyPlaces()
        addPlaces(myPlaces)
        onStarted()
    }

    /**
     * Queries the repository, not the local set, so this works before start as well.
     */
    override fun isKnownPlace(myPlaceId: String) = repository.findById(myPlaceId) != null

    /**
     * An unknown id returns false without calling isInsidePlace.
     */
    override suspend fun isInside(myPlaceId: String): Boolean {
        val myPlace = repository.findById(myPlaceId)
        if (myPlace != null) {
            return isInsidePlace(myPlace)
        } else {
            return false
        }
    }

    /**
     * @param myPlace The place that needs to be checked if I'm inside or not
     * @see isInside
     */
    abstract suspend fun isInsidePlace(myPlace: MyPlace): Boolean
}
