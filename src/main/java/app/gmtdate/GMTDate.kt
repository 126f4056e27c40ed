/*
 * Holds one instant as GMT calendar fields, ordered and compared only by its millisecond
 * timestamp.
 */
package app.gmtdate

internal data class GMTDate(
    val seconds: Int, val minutes: Int, val hours: Int, val dayOfWeek: WeekDay, val dayOfMonth: Int, val dayOfYear: Int,
    val month: Month, val year: Int, val timestamp: Long
) : Comparable<GMTDate> {
    override fun compareTo(other: GMTDate): Int = timestamp.compareTo(other.timestamp)
    companion object {
        // EPOCH is timestamp zero decoded through getGmtDate.
        private val EPOCH = getGmtDate(0L)
    }
}
