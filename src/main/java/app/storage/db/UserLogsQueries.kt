/*
 * Declares the statements over user log rows: read all through a mapper, delete one by id, and
 * insert with a nullable id and a LogType action.
 */
package app.storage.db

import app.userlog2.LogType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface UserLogsQueries : Transacter {
    fun <T : Any> selectAll(mapper: (id: Long, actionType: LogType, timestamp: Long) -> T): Query<T>

    fun deleteById(id: Long)

    fun insert(
        id: Long?,
        action_type: LogType,
        timestamp: Long,
    )
}
