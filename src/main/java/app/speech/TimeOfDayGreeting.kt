/*
 * Picks the localized morning, afternoon or evening greeting for the current hour. The period is
 * read from DayPeriodResolver on each call, so the greeting follows the clock rather than being
 * fixed when the object is built.
 */
package app.speech

import localization.Localizer
import localization.TextKey

class TimeOfDayGreeting(
    private val localizedTextGenerator: Localizer
) {

    fun buildGreeting(): String {
        val dayPeriod = DayPeriodResolver.dayPeriod
        return when (dayPeriod) {
            DayPeriodResolver.DayPeriod.Morning ->
                localizedTextGenerator.localize(TextKey.START_A_DAY_MORNING_GREET)

            DayPeriodResolver.DayPeriod.Afternoon ->
                localizedTextGenerator.localize(TextKey.START_A_DAY_AFTERNOON_GREET)

            DayPeriodResolver.DayPeriod.Evening ->
                localizedTextGenerator.localize(TextKey.START_A_DAY_EVENING_GREET)
        }

    }

}
