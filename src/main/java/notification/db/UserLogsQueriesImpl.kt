/*
 * Reads and writes the UserLogs table. selectAll returns a live Query, newest first, that decodes
 * action_type text to LogType through the database's adapter. insert encodes LogType the same way,
 * and both insert and deleteById write through the driver and then notify
 * database.userLogsQueries.queries. UserLogsDatabaseImpl builds this object as that property, so
 * the writes reach this instance's selectAll listeners.
 */
package notification.db

import app.storage.db.UserLogsQueries
import app.userlog2.LogType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class UserLogsQueriesImpl(
    private val database: UserLogsDatabaseImpl,
    private val driver: SqlDriver,
) : TransacterImpl(driver), UserLogsQueries {

    val queries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Rows with equal timestamps come back in no fixed order, and the identifier lets the driver
     * reuse the prepared statement.
     */
    override fun <T : Any> selectAll(mapper: (Long, LogType, Long) -> T): Query<T> = Query(
        identifier = -1154778453,
        queries = queries,
        mapper = { cursor: SqlCursor ->
            mapper(
                cursor.getLong(0)!!,
                database.UserLogsAdapter.actionTypeAdapter.decode(cursor.getString(1)!!),
                cursor.getLong(2)!!
            )
        },
        driver = driver,
        fileName = "UserLogs.sq",
        label = "selectAll",
        query = "SELECT * FROM UserLogs ORDER BY timestamp DESC"
    )

    /**
     * Removes every row whose timestamp is strictly below the argument: 1000 deletes a row at 999
     * but keeps one at 1000.
     */
    override fun deleteById(timestamp: Long) {
        driver.execute(
            identifier = 1330083919,
            sql = """
                    DELETE FROM UserLogs WHERE timestamp < ?
                """.trimIndent(),
            parameters = 1,
            binders = { bindLong(1, timestamp) }
        )
        notifyQueries(1330083919, { database.userLogsQueries.queries })
    }

    override fun insert(id: Long?, action_type: LogType, timestamp: Long) {
        driver.execute(
            identifier = 801879251,
            sql = "INSERT INTO UserLogs(id, action_type, timestamp) VALUES (?, ?, ?)",
            parameters = 3,
            binders = {
                bindLong(1, id)
                bindString(2, database.UserLogsAdapter.actionTypeAdapter.encode(action_type))
                bindLong(3, timestamp)
            }
        )
        notifyQueries(801879251, { database.userLogsQueries.queries })
    }

}
