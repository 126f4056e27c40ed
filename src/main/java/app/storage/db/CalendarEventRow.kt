/*
 * Holds one stored calendar event row; its toString prints each column on its own indented line.
 */
package app.storage.db

data class CalendarEventRow(
    val event_id: Long,
    val start_time: Long,
    val end_time: Long,
) {
    override fun toString(): String =
        "\n  |CalendarEvents [\n  |  event_id: $event_id\n  |  start_time: $start_time\n  |  end_time: $end_time\n  |]\n  ".trimMargin()
}
