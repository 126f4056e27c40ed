/*
 * Checks the WorkTimeData window, which includes both ends and wraps past midnight when the start
 * comes after the end. Also checks the WorkDayData weekday lookup and how WeekdaySettingKey maps
 * from DayOfWeek.
 */
package app.settings

import java.time.DayOfWeek
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkTimeDataTest {
    @Test
    fun includesBothEndsAndWrapsPastMidnight() {
        val day = WorkTimeData(9, 30, 18, 0)
        assertTrue(day.isWithin(9, 30))
        assertTrue(day.isWithin(18, 0))
        assertFalse(day.isWithin(9, 29))
        assertFalse(day.isWithin(18, 1))

        // Start 22:00 is later than end 6:00, so the window wraps: 23:00 and 5:59 are inside, and
        // noon is outside.
        val night = WorkTimeData(22, 0, 6, 0)
        assertTrue(night.isWithin(23, 0))
        assertTrue(night.isWithin(5, 59))
        assertFalse(night.isWithin(12, 0))
        // An hour of 24 makes the data invalid.
        assertFalse(WorkTimeData(24, 0, 6, 0).isValid())
    }

    @Test
    fun looksUpTheWorkdayOfEachDayOfTheWeek() {
        // The seven flags run Monday first. With only the first and last flags true, MONDAY and
        // SUNDAY are workdays and TUESDAY is not.
        val days = WorkDayData(true, false, false, false, false, false, true)
        assertTrue(days.isWorkday(DayOfWeek.MONDAY))
        assertTrue(days.isWorkday(DayOfWeek.SUNDAY))
        assertFalse(days.isWorkday(DayOfWeek.TUESDAY))
        // The setting keys run Sunday first, unlike DayOfWeek.
        assertEquals(WeekdaySettingKey.Sunday, WeekdaySettingKey.fromDayOfWeek(DayOfWeek.SUNDAY))
        assertEquals(WeekdaySettingKey.Monday, WeekdaySettingKey.fromDayOfWeek(DayOfWeek.MONDAY))
    }
}
