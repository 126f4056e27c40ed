package app.calendar.sync

/**
 * Told when the temporary disable is set or ends, and whether an event of the selected calendar
 * is running now.
 */
interface CalendarObserver {
    fun onEnabledChanged(enabled: Boolean)
    fun onActiveEventsChanged(hasEvents: Boolean)
}
