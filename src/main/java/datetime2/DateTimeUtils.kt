package datetime2

import sl.b_2
import sl.d_2
import sl.g_2
import sl.i_2
import sl.j_2
import sl.m_2
import sl.n_2

object DateTimeUtils {

    fun now(): j_2 = n_2.c(sl.a.a.a(), m_2.a())

    fun fromTimestamp(timestamp: Long): j_2 =
        n_2.c(d_2.b(timestamp), m_2.a())

    /**
     * Milliseconds from msec to now; negative when msec lies in the future.
     */
    fun elapsedSince(msec: Long) = currentTimeMillis() - msec

    // current date as the year followed by two zero-padded two-digit fields
    fun formatToday(): String {
        val dateTime = now()
        // Only the two later fields are padded: 3 and 7 become "03" and "07".
        return dateTime.l().toString() + jl.m_2.l0(dateTime.j().toString(), 2, '0') +
                jl.m_2.l0(dateTime.d().toString(), 2, '0')
    }

    // before dateUpdateHour the date is moved back by one day unit
    fun computeUpdateDate(dateTime: j_2, dateUpdateHour: Int): g_2 {
        val localDateTime = dateTime
        // Strict comparison: with dateUpdateHour 4, 03:59 yields the earlier date, but 04:00 keeps
        // the current one.
        return if (localDateTime.g() < dateUpdateHour) {
            i_2.a(localDateTime.c(), b_2.c_2(1))
        } else {
            localDateTime.c()
        }
    }

    fun currentTimeMillis(): Long = sl.a.a.a().i()

    fun currentInstant(): d_2 = sl.a.a.a()
}
