package app.userlog

import app.storage.db.ActionTypeAdapterHolder
import app.storage.db.UserLogsDatabase
import app.userlog2.LogType
import app.userlog2.UserLog
import com.squareup.sqldelight.EnumColumnAdapter
import com.squareup.sqldelight.db.SqlDriver

/**
 * Internal store for user log events
 * @param sqlDriver - driver of the underlying database, by default the one from [createDriver]
 */
internal class UserLogStore(sqlDriver: SqlDriver = createDriver()) : UserLogDao {

    /**
     * Maps the SqlDelight selectAll output into a UserLog
     */
    private val mapper: ((id: Long, type: LogType, timestamp: Long) -> UserLog) =
        { _, type, timestamp ->
            UserLog(type, timestamp)
        }

    /**
     * The enum adapter stores LogType by constant name, so renaming a LogType constant breaks
     * reading rows already stored.
     */
    private val database: UserLogsDatabase =
        UserLogsDatabase.create(
            sqlDriver,
            ActionTypeAdapterHolder(
                EnumColumnAdapter<LogType>()
            )
        )

    override fun insert(userLog: UserLog) {
        // A null id leaves id assignment to the database.
        database.userLogsQueries.insert(
            id = null,
            action_type = userLog.type,
            timestamp = userLog.timestamp
        )
    }

    override fun getAll(): List<UserLog> {
        // Returned entries carry no row id because the mapper drops it, so they cannot be matched
        // to delete.
        return database.userLogsQueries.selectAll(mapper).executeAsList()
    }

    override fun delete(id: Long) {
        database.userLogsQueries.deleteById(id)
    }
}
