/*
 * Declares the statements over ScenarioContext rows: clear them all, look them up by data source,
 * and insert one with creation and expiry times.
 */
package app.storage.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface ScenarioContextQueries : Transacter {
    fun deleteAll()

    fun selectByDataSource(data_source: String): Query<ScenarioContext>

    fun insert(
        appId: String,
        scenario: String,
        createdAt: Long,
        expiresAt: Long,
    )
}
