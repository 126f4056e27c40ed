/*
 * Declares the statements over stored calendar event rows: insert, select by a time window, and
 * delete by id or entirely.
 */
package app.storage.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface CalendarEventQueries : Transacter {
    fun deleteAll()

    /**
     * Bounds both sides of the window, whereas selectUntil and selectFrom each bound only one
     * side.
     */
    fun selectBetween(
        start_time: Long,
        end_time: Long,
    ): Query<CalendarEventRow>

    fun selectUntil(
        end_time: Long,
    ): Query<CalendarEventRow>

    fun selectFrom(
        start_time: Long,
    ): Query<CalendarEventRow>

    fun deleteById(eventId: Long)

    fun insert(
        event_id: Long?,
        start_time: Long,
        end_time: Long,
    )
}
