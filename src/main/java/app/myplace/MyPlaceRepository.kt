/*
 * Declares persistence of places keyed by id: reading one or all, adding with a result, removing,
 * and change observers.
 */
package app.myplace

import myplace2.LoadResult
import myplace2.MyPlace

/**
 *  Storage/Retrieval interface for MyPlace persistence
 */
interface MyPlaceRepository {
    fun getAll(): Set<MyPlace>

    fun addObserver(myPlaceRepoObserver: MyPlaceRepoObserver)
    fun removeObserver(myPlaceRepoObserver: MyPlaceRepoObserver)
    fun addPlace(myPlace: MyPlace): LoadResult

    fun removeById(id: String)

    fun findById(id: String): MyPlace?
}
