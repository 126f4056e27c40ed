/*
 * Enumerates the disable-length choices: three named kinds plus a custom duration in milliseconds.
 */
package app.calendar.sync

sealed class DisabledTime {
    object OneHour : DisabledTime()
    object EndOfMonth : DisabledTime()
    object UntilNextEvent : DisabledTime()
    data class FixedDuration(val durationInMillis: Long) : DisabledTime()
}
