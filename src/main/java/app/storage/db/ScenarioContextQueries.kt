package app.storage.db

import r8.Query
import r8.Transacter

interface ScenarioContextQueries : Transacter {
    fun deleteAll()

    fun selectByDataSource(data_source: String): Query<ScenarioContext>

    /**
     * The names of insert's parameters differ from the ScenarioContext field names.
     */
    fun insert(
        appId: String,
        scenario: String,
        createdAt: Long,
        expiresAt: Long,
    )
}
