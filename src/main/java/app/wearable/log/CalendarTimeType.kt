/*
 * Time choices sent through calendarDisabledTime; each label equals its constant's name.
 */
package app.wearable.log

enum class CalendarTimeType(val label: String) {
    OneHour("OneHour"),
    UntilEndOfDay("UntilEndOfDay"),
    UntilEndOfEvent("UntilEndOfEvent"),
    FixedDuration("FixedDuration")
}
