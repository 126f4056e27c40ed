/*
 * Holds one workday flag per day of the week. It offers two ways to read them: is-prefixed getters
 * per day, and a lookup by java.time DayOfWeek. Being a data class, equality and copy cover all
 * seven flags.
 */
package app.settings

import java.time.DayOfWeek

data class WorkDayData(
    val monday: Boolean,
    val tuesday: Boolean,
    val wednesday: Boolean,
    val thursday: Boolean,
    val friday: Boolean,
    val saturday: Boolean,
    val sunday: Boolean,
) {
    /**
     * These getters return the constructor flags unchanged, so each pair always agrees.
     */
    val isMonday: Boolean get() = monday
    val isTuesday: Boolean get() = tuesday
    val isWednesday: Boolean get() = wednesday
    val isThursday: Boolean get() = thursday
    val isFriday: Boolean get() = friday
    val isSaturday: Boolean get() = saturday
    val isSunday: Boolean get() = sunday

    /**
     * Every DayOfWeek has a branch, so else is never reached. For example, with friday=true and
     * saturday=false, FRIDAY yields true and SATURDAY yields false.
     */
    fun isWorkday(dayOfWeek: DayOfWeek): Boolean =
        when (dayOfWeek) {
            DayOfWeek.MONDAY -> monday
            DayOfWeek.TUESDAY -> tuesday
            DayOfWeek.WEDNESDAY -> wednesday
            DayOfWeek.THURSDAY -> thursday
            DayOfWeek.FRIDAY -> friday
            DayOfWeek.SATURDAY -> saturday
            DayOfWeek.SUNDAY -> sunday
            else -> false
        }

    /**
     * Replaces the generated toString with capitalised day labels, listed Monday to Sunday.
     */
    override fun toString(): String =
        (
            "WorkDayData(Monday=$monday, Tuesday=$tuesday, Wednesday=$wednesday, Thursday=$thursday, Friday=$friday, " +
                "Saturday=$saturday, Sunday=$sunday)"
        )
}
