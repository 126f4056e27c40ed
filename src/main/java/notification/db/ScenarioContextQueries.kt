/*
 * Runs SQL against the ScenarioContext table. insert and deleteAll write through the driver and
 * then call notifyQueries with the shared queries list. selectByDataSource returns a live Query
 * whose SQL runs again on each execute. Once listened to, a select query sits in that same list,
 * so its listeners hear about later writes.
 */
package notification.db

import app.storage.db.ScenarioContext
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class ScenarioContextQueries(
    private val database: CalendarDatabaseImpl,
    private val driver: SqlDriver,
) : TransacterImpl(driver), app.storage.db.ScenarioContextQueries {

    /**
     * Every select query built here shares this list, and the writes hand it to notifyQueries
     * through a lambda, so queries added later are still reached.
     */
    val queries: MutableList<Query<*>> = copyOnWriteList()

    override fun insert(data_source: String, value_: String, created_at_time: Long, expires_at_time: Long) {
        driver.execute(
            identifier = 1973050727,
            sql = "INSERT OR REPLACE INTO ScenarioContext(data_source, value, created_at_time, expires_at_time)VALUES(?,?,?, ?)",
            parameters = 4,
            binders = {
                bindString(1, data_source)
                bindString(2, value_)
                bindLong(3, created_at_time)
                bindLong(4, expires_at_time)
            },
        )
        notifyQueries(1973050727, { queries })
    }

    override fun deleteAll() {
        driver.execute(
            identifier = 1161836933,
            sql = "DELETE FROM ScenarioContext",
            parameters = 0
        )
        notifyQueries(1161836933, { queries })
    }

    fun <T : Any> createQuery(
        data_source: String,
        mapper: (String, String, Long, Long) -> T,
    ): Query<T> = ScenarioContextSelectQuery(data_source) { cursor ->
        mapper(cursor.getString(0)!!, cursor.getString(1)!!, cursor.getLong(2)!!, cursor.getLong(3)!!)
    }

    override fun selectByDataSource(data_source: String): Query<ScenarioContext> =
        createQuery(data_source) { data_source_, value_, created_at_time, expires_at_time ->
            ScenarioContext(data_source_, value_, created_at_time, expires_at_time)
        }

    private inner class ScenarioContextSelectQuery<out T : Any>(
        val data_source: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(queries, mapper) {
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -854634463,
            sql = "SELECT * FROM ScenarioContext WHERE data_source = ?",
            parameters = 1
        ) {
            bindString(1, data_source)
        }

        override fun toString(): String = "ScenarioContext.sq:selectData"
    }
}
