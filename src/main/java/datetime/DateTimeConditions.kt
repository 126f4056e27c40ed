package datetime

import app.bytes2.truncatedToHour
import app.bytes2.isAm
import app.settings.WeekdaySettingKey
import kotlinx.datetime.LocalDateTime
import settings.SettingsRepository

class DateTimeConditions(private val settingsRepository: SettingsRepository) {

    /**
     * Returns whether [dateTime] is AM or PM.
     */
    fun getAmPm(dateTime: LocalDateTime): AmPm {
        // isAm decides the split: true maps to AM, anything else to PM.
        return if (dateTime.isAm()) AmPm.AM else AmPm.PM
    }

    /**
     * Returns the [TimeOfDay] trigger for [currentTime] on the full hour, or null if there is none.
     */
    fun getTimeTrigger(
        previousTime: LocalDateTime,
        currentTime: LocalDateTime
    ): TimeOfDay? {
        // Fires only on the full hour; the 5 s ticker sees minute 0 up to 12 times, so the check
        // below keeps repeats from firing again.
        if (currentTime.minute != 0) return null
        // Indexes by hour, so TimeOfDay must keep exactly 24 entries in hour order (hour 13 gives
        // Time1300).
        if (previousTime.truncatedToHour() != currentTime.truncatedToHour()) return TimeOfDay.values()[currentTime.hour]
        return null
    }

    /**
     * Returns whether [dateTime] falls on a configured work day.
     */
    fun getWorkDayType(dateTime: LocalDateTime):  WorkDayType {
        // The configured work day is looked up by the day of week of [dateTime].
        val weekDay = WeekdaySettingKey.FACTORY.fromDay(dateTime.dayOfWeek)
        return if (settingsRepository.isWorkDay(weekDay)) WorkDayType.WorkDay else WorkDayType.NotWorkDay
    }

    /**
     * Returns whether [dateTime] lies within the configured work time.
     */
    fun getWorkTimeType(dateTime: LocalDateTime): WorkTimeType {
        // Only hour and minute are passed, so seconds never affect the result.
        return if (settingsRepository.workTimeSettings().isWithin(dateTime.hour, dateTime.minute)) {
            WorkTimeType.WorkTime
        } else {
            WorkTimeType.NotWorkTime
        }
    }
}
