/*
 * Keeps all places as one JSON-encoded list under a single StorageAccess key, decoding the whole
 * list on every read and rewriting it on every change. Writes and observer registration share one
 * lock, while getAll and findById read without it. After each write, every observer gets a set
 * freshly read back from storage.
 */
package app.myplace

import app.storage.StorageAccess
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import myplace2.ErrorReason
import myplace2.LoadResult
import myplace2.MyPlace
import org.koin.core.component.KoinComponent

/**
 * Concrete implementation of a MyPlace repo which stores items in Json format in persisted storage
 */
class MyPlaceRepositoryImpl : MyPlaceRepository, KoinComponent {

    private val lock = Any()
    private val observers = LinkedHashSet<MyPlaceRepoObserver>()

    private fun notifyObservers() =
        synchronized(lock) {
            // Called while removeById or addPlace already hold the lock; JVM monitors are
            // reentrant, so this does not deadlock.
            val places = getAll().toSet()
            observers.forEach { it.onPlacesChanged(places) }
        }

    override fun removeById(id: String) {
        synchronized(lock) {
        val currentPlaces = getAll()

        // An unknown id leaves the list unchanged, but it is still rewritten and observers are
        // still notified.
        val noWantId = currentPlaces.filter { it.id != id }

        StorageAccess.putString(REPO_KEY, Json.encodeToString(noWantId))
        notifyObservers()
        }
    }

    override fun getAll(): Set<MyPlace> {
        val jsonString = StorageAccess.getString(REPO_KEY, null)

        // With nothing stored yet, the result is an empty set.
        val myPlaceList = if(jsonString != null) {
            Json.decodeFromString<List<MyPlace>>(jsonString)
        } else {
            emptyList()
        }

        return myPlaceList.toSet()
    }

    override fun removeObserver(myPlaceRepoObserver: MyPlaceRepoObserver) {
        synchronized(lock) {
            observers.remove(myPlaceRepoObserver)
        }
    }

    override fun addObserver(myPlaceRepoObserver: MyPlaceRepoObserver) {
        synchronized(lock) {
            observers.add(myPlaceRepoObserver)
        }
    }

    override fun findById(id: String): MyPlace? = getAll().firstOrNull {
        id == it.id
    }

    override fun addPlace(myPlace: MyPlace): LoadResult {
        synchronized(lock) {
        /* Leave out any stored entry with the same id */
        var currentPlaces = getAll().filter {
            it.id != myPlace.id
        }

        // Reject a place whose name is already used by another entry
        if(currentPlaces.any { it.displayName == myPlace.displayName }) {
            // The same-id entry was dropped first, so replacing a place under its own name passes
            // this check.
            return LoadResult.Failure(ErrorReason.Offline)
        }

        currentPlaces = currentPlaces + listOf(myPlace)

        // Example: 10 stored places plus a new id gives 11 and fails; replacing an existing id
        // keeps 10 and succeeds.
        return if(currentPlaces.size <= MAX_SAVED_PLACES) {
            StorageAccess.putString(
                REPO_KEY,
                Json.encodeToString(currentPlaces)
            )
            notifyObservers()
            LoadResult.Success
        } else {
            LoadResult.Failure(ErrorReason.Unavailable)
        }
        }
    }

    companion object {
        private const val REPO_KEY = "repo.myplacerepo.myplacelist"
        private const val MAX_SAVED_PLACES = 10
    }
}
