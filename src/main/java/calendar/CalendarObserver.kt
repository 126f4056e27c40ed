/*
 * Callback contract through which calendar disabled-state changes and event data changes are
 * pushed.
 */
package calendar

interface CalendarObserver {
    fun onStateChanged(oldState: CalendarDisabledState, newState: CalendarDisabledState)
    fun onUpdate()
}
