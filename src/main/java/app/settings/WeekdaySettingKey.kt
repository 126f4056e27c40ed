/*
 * Ties each java.time DayOfWeek to the key of its per-day setting. Every key string lives under
 * the settings.workday prefix.
 */
package app.settings

import java.time.DayOfWeek

enum class WeekdaySettingKey(
    val keyName: String,
) {
    Sunday("settings.workday.sunday"),
    Monday("settings.workday.monday"),
    Tuesday("settings.workday.tuesday"),
    Wednesday("settings.workday.wednesday"),
    Thursday("settings.workday.thursday"),
    Friday("settings.workday.friday"),
    Saturday("settings.workday.saturday"),
    ;

    /**
     * Named FACTORY, so Java callers reach these as WeekdaySettingKey.FACTORY.fromDayOfWeek.
     */
    companion object FACTORY {
        /**
         * Each of the seven DayOfWeek values has its own branch, so no current value reaches else.
         * For example, DayOfWeek.MONDAY returns Monday, whose key is settings.workday.monday.
         */
        fun fromDayOfWeek(dayOfWeek: DayOfWeek): WeekdaySettingKey =
            when (dayOfWeek) {
                DayOfWeek.SUNDAY -> Sunday
                DayOfWeek.MONDAY -> Monday
                DayOfWeek.TUESDAY -> Tuesday
                DayOfWeek.WEDNESDAY -> Wednesday
                DayOfWeek.THURSDAY -> Thursday
                DayOfWeek.FRIDAY -> Friday
                DayOfWeek.SATURDAY -> Saturday
                else -> throw IllegalArgumentException("$dayOfWeek is not supported")
            }

        /**
         * Alias with the same result as fromDayOfWeek.
         */
        fun fromDay(dayOfWeek: DayOfWeek): WeekdaySettingKey = fromDayOfWeek(dayOfWeek)
    }
}
