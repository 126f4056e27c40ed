/*
 * Runs the SQL for the CalendarEvents table and ties it into SQLDelight change tracking. Each of
 * the three generic select helpers wraps a private Query subclass that registers on one listener
 * list (I, E or F) and runs its statement on execute; the Row variants map the first three columns
 * into CalendarEventRow. Each of the three writes runs its statement and then calls notifyQueries
 * with all nine lists, reached through database.calendarEventQueries. The integer identifier a
 * write passes to execute is passed again to its notifyQueries call.
 */
package notification.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import app.storage.db.CalendarEventQueries
import app.storage.db.CalendarEventRow

internal class CalendarEventQueriesImpl(
    private val database: CalendarEventsDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), CalendarEventQueries {

    // Listener lists notified whenever CalendarEvents changes.
    internal val eventQueriesA: MutableList<Query<*>> = copyOnWriteList()

    internal val eventQueriesB: MutableList<Query<*>> = copyOnWriteList()

    internal val eventQueriesC: MutableList<Query<*>> = copyOnWriteList()

    internal val eventQueriesD: MutableList<Query<*>> = copyOnWriteList()

    internal val eventQueriesE: MutableList<Query<*>> = copyOnWriteList()

    internal val eventQueriesF: MutableList<Query<*>> = copyOnWriteList()

    internal val eventQueriesG: MutableList<Query<*>> = copyOnWriteList()

    internal val eventQueriesH: MutableList<Query<*>> = copyOnWriteList()

    internal val eventQueriesI: MutableList<Query<*>> = copyOnWriteList()

    /**
     * An id with no matching row deletes nothing, yet listeners are still notified because
     * notifyQueries runs unconditionally.
     */
    override fun deleteById(eventId: Long) {
        driver.execute(61_115_811,
            """
      |DELETE FROM CalendarEvents
      |WHERE event_id = ?
      """.trimMargin(), 1) {
            bindLong(1, eventId)
        }
        // The lists are read through database.calendarEventQueries rather than this instance's own
        // fields and joined with + into one list.
        notifyQueries(61_115_811) { database.calendarEventQueries.eventQueriesA +
            database.calendarEventQueries.eventQueriesG + database.calendarEventQueries.eventQueriesD +
            database.calendarEventQueries.eventQueriesB + database.calendarEventQueries.eventQueriesI +
            database.calendarEventQueries.eventQueriesC + database.calendarEventQueries.eventQueriesH +
            database.calendarEventQueries.eventQueriesF + database.calendarEventQueries.eventQueriesE }
    }

    override fun deleteAll() {
        // There is no WHERE clause, so every row goes; on an empty table the nine lists are still
        // notified.
        driver.execute(-800_591_311, """DELETE FROM CalendarEvents""", 0)
        notifyQueries(-800_591_311) { database.calendarEventQueries.eventQueriesA +
            database.calendarEventQueries.eventQueriesG + database.calendarEventQueries.eventQueriesD +
            database.calendarEventQueries.eventQueriesB + database.calendarEventQueries.eventQueriesI +
            database.calendarEventQueries.eventQueriesC + database.calendarEventQueries.eventQueriesH +
            database.calendarEventQueries.eventQueriesF + database.calendarEventQueries.eventQueriesE }
    }

    /**
     * The mapper takes non-null Longs, so cursor.getLong(...)!! throws NullPointerException if any
     * of the first three SELECT * columns is NULL.
     */
    fun <T : Any> eventsFinishedBy(endTime: Long, mapper: (
        eventId: Long,
        startTime: Long,
        endTime: Long
    ) -> T): Query<T> = FinishedEventsQuery(endTime) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getLong(2)!!
        )
    }

    /**
     * The comparison is strict: with endTime = 200, an event ending at 199 is returned and one
     * ending at 200 is not.
     */
    override fun selectUntil(endTime: Long): Query<CalendarEventRow> =
        eventsFinishedBy(endTime) { eventId, eventStart, eventEnd ->
            CalendarEventRow(eventId, eventStart, eventEnd)
        }

    override fun insert(
        eventId: Long?,
        startTime: Long,
        endTime: Long
    ) {
        // INSERT OR REPLACE removes any row conflicting on a unique or primary key before
        // inserting, so re-inserting a key overwrites instead of failing.
        driver.execute(1_789_108_384,
            """
      |INSERT OR REPLACE INTO CalendarEvents(event_id, start_time, end_time)VALUES(?,?,?)
      """.trimMargin(), 3) {
            // A null eventId is bound as SQL NULL.
            bindLong(1, eventId)
            bindLong(2, startTime)
            bindLong(3, endTime)
        }
        notifyQueries(1_789_108_384) { database.calendarEventQueries.eventQueriesA +
            database.calendarEventQueries.eventQueriesG + database.calendarEventQueries.eventQueriesD +
            database.calendarEventQueries.eventQueriesB + database.calendarEventQueries.eventQueriesI +
            database.calendarEventQueries.eventQueriesC + database.calendarEventQueries.eventQueriesH +
            database.calendarEventQueries.eventQueriesF + database.calendarEventQueries.eventQueriesE }
    }

    fun <T : Any> activeEventsBetween(
        startTime: Long,
        endTime: Long,
        mapper: (eventId: Long, startTime: Long, endTime: Long) -> T
    ): Query<T> = ActiveEventsQuery(startTime, endTime) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getLong(2)!!
        )
    }

    /**
     * Matches start_time <= startTime and end_time > endTime, so an event must cover the whole
     * span: for 100 and 200, an event 50..250 matches, but 150..250 and 50..180 do not. Passing
     * the same t twice yields the events active at t.
     */
    override fun selectBetween(startTime: Long, endTime: Long): Query<CalendarEventRow> =
        activeEventsBetween(startTime, endTime) { eventId, eventStart, eventEnd ->
            CalendarEventRow(eventId, eventStart, eventEnd)
        }

    fun <T : Any> firstEventStartingFrom(startTime: Long, mapper: (
        eventId: Long,
        startTime: Long,
        endTime: Long
    ) -> T): Query<T> = FirstEventStartingQuery(startTime) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getLong(2)!!
        )
    }

    /**
     * Gives at most one row, the earliest event starting at or after startTime, or nothing if none
     * does; among equal start times, which row comes first is not fixed by the SQL.
     */
    override fun selectFrom(startTime: Long): Query<CalendarEventRow> =
        firstEventStartingFrom(startTime) { eventId, eventStart, eventEnd ->
            CalendarEventRow(eventId, eventStart, eventEnd)
        }

    /**
     * Registering on eventQueriesI lets this query be told to refresh by any of the three writes,
     * since each of them notifies that list.
     */
    private inner class ActiveEventsQuery<out T : Any>(
        val startTime: Long,
        val endTime: Long,
        mapper: (SqlCursor) -> T
    ) : Query<T>(eventQueriesI, mapper) {
        override fun execute(): SqlCursor = driver.executeQuery(-1_067_175_041,
            """SELECT * FROM CalendarEvents WHERE start_time <= ? AND end_time > ?""", 2) {
            bindLong(1, startTime)
            bindLong(2, endTime)
        }

        override fun toString(): String = "Calendar.sq:getActiveEventsForTime"
    }

    private inner class FinishedEventsQuery<out T : Any>(
        val endTime: Long,
        mapper: (SqlCursor) -> T
    ) : Query<T>(eventQueriesE, mapper) {
        override fun execute(): SqlCursor = driver.executeQuery(1_600_887_386,
            """SELECT * FROM CalendarEvents WHERE end_time < ?""", 1) {
            bindLong(1, endTime)
        }

        override fun toString(): String = "Calendar.sq:getEventsFinishedBy"
    }

    private inner class FirstEventStartingQuery<out T : Any>(
        val startTime: Long,
        mapper: (SqlCursor) -> T
    ) : Query<T>(eventQueriesF, mapper) {
        override fun execute(): SqlCursor = driver.executeQuery(1_249_110_489,
            """SELECT * FROM CalendarEvents WHERE start_time >= ? ORDER BY start_time ASC LIMIT 1""", 1) {
            bindLong(1, startTime)
        }

        override fun toString(): String = "Calendar.sq:getFirstEventStartingFromTime"
    }
}
