package cache

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Reads values from a map snapshot held in a volatile field.
 */
class MapCache<K : Any, V> {

    private companion object {
        private val UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(
                MapCache::class.java,
                Any::class.java,
                "current"
            )
    }

    /**
     * Volatile, so a reader on any thread sees the latest assigned snapshot.
     */
    @Volatile
    private var current: Any = emptyMap<K, V>()

    @Suppress("UNCHECKED_CAST")
    fun get(key: K): V? {
        // The cast is unchecked, so a missing key simply returns null from the current snapshot.
        return (current as Map<K, V>)[key]
    }

}
