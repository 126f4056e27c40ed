package calendar

import app.storage.db.CalendarEventRow

/**
 * The calendar database (events copied from the selected calendar) and the temporary disable
 * state. insert drops an observer and update adds one.
 */
interface CalendarDisabledDao {
    fun insert(calRepoObserver: CalendarObserver)
    fun update(calRepoObserver: CalendarObserver)
    fun getEntry(): CalendarEventRow?
    fun replaceAll(entries: List<CalendarEventRow>, clearAllRecords: Boolean)
    fun getState(): CalendarDisabledState
    fun setState(newState: CalendarDisabledState)
    fun deleteAll()
    fun getAll(): List<CalendarEventRow>
}
