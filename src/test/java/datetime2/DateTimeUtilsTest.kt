/*
 * Checks that computeUpdateDate counts a time before the given update hour as the previous day.
 * With hour 4, 3:59 on the first of a month rolls back into a leap February's 29th, while 4:00
 * keeps the same day.
 */
package datetime2

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DateTimeUtilsTest {

    @Test
    fun computeUpdateDateMovesBackOneDayOnlyBeforeTheUpdateHour() {
        assertEquals(LocalDate(2024, 2, 29), DateTimeUtils.computeUpdateDate(LocalDateTime(2024, 3, 1, 3, 59), 4))
        assertEquals(LocalDate(2024, 3, 1), DateTimeUtils.computeUpdateDate(LocalDateTime(2024, 3, 1, 4, 0), 4))
    }
}
