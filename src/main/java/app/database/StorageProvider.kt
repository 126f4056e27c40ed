package app.database

import app.storage.db.ScenarioDatabase

/**
 * Holds the lazily created database driver and database.
 */
object StorageProvider {
    
    // Lazy initialization - created on first use
    private val database by lazy { createDatabase() }

    /**
     * Reading repository_ creates the driver first. Both lazies use Kotlin's default synchronized
     * mode, so concurrent first access builds one each.
     */
    private val repository by lazy { ScenarioDatabase.create(database) }
    
    // Public accessor
    val repository_: ScenarioDatabase get() = repository
}
