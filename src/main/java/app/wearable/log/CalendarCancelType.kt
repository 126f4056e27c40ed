/*
 * Cancel kinds sent through calendarDisabledCancel; each label equals its constant's name.
 */
package app.wearable.log

enum class CalendarCancelType(val label: String) {
    TimerEnd("TimerEnd"),
    UserCanceled("UserCanceled")
}
