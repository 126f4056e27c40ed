/*
 * Keeps calendar events in SQLDelight queries and a disabled state as a JSON string in key-value
 * storage, and pushes changes to registered observers. On construction it deletes every event
 * selected up to the current time. Event writes call onUpdate on each observer. setState passes
 * both the old and the new state to onStateChanged.
 */
package calendar

import app.storage.StorageAccess
import app.storage.db.CalendarEventDatabase
import app.storage.db.CalendarEventQueries
import app.storage.db.CalendarEventRow
import time.AppClock

class CalendarRepositoryImpl(calendarDb: CalendarEventDatabase) :
    CalendarDisabledDao {
    private val database: CalendarEventQueries = calendarDb.calendarEventQueries
    /**
     * LinkedHashSet keeps observers in registration order and ignores an observer added twice.
     */
    private val observers = LinkedHashSet<CalendarObserver>()

    companion object {
    }

    /**
     * This must stay below the property declarations: deleteEvent calls notifyObservers, which
     * reads observers, so observers must be initialized before this runs. No observer can be
     * registered yet, so these deletions notify nobody.
     */
    init {
        loadInitialEvents()
    }

    override fun insert(calRepoObserver: CalendarObserver) {
        // Removing an observer that is not in the set does nothing.
        observers.remove(calRepoObserver)
    }

    override fun getEntry(): CalendarEventRow? {
        // executeAsOneOrNull returns null when no row matches and throws if the query yields more
        // than one row.
        return getEventAt(AppClock.now().toEpochMilliseconds())
    }

    override fun replaceAll(entries: List<CalendarEventRow>, clearAllRecords: Boolean) {
        // The clearing runs outside the transaction below, so a failing insert leaves the table
        // emptied but only partly refilled.
        if (clearAllRecords) {
            database.deleteAll()
        }
        database.transaction {
            for (entry in entries) {
                database.insert(entry.event_id, entry.start_time, entry.end_time)
            }
        }
        // Observers get one onUpdate per call, not one per inserted row.
        notifyObservers()
    }

    override fun getState(): CalendarDisabledState {
        return StorageAccess.getString(
            "key_current_disabled_state", null
        )?.let {
            CalendarDisabledState.fromJsonString(it)
        }
            ?: CalendarDisabledState.NotSet
    }

    override fun deleteAll() {
        database.deleteAll()
        notifyObservers()
    }

    override fun update(calRepoObserver: CalendarObserver) {
        observers.add(calRepoObserver)
    }

    override fun setState(newState: CalendarDisabledState) {
        // The old state is read before the overwrite so observers receive both values.
        val oldState = getState()
        StorageAccess.putString(
            "key_current_disabled_state",
            newState.toJsonString()
        )
        // Iterating over a copy lets an observer register or unregister during its callback
        // without a ConcurrentModificationException.
        for (observer in observers.toList()) {
            observer.onStateChanged(oldState, newState)
        }
    }

    override fun getAll(): List<CalendarEventRow> {
        val current = AppClock.now().toEpochMilliseconds()
        return database.selectBetween(current, current).executeAsList()
    }

    fun deleteEvent(event: CalendarEventRow) {
        database.deleteById(event.event_id)
        notifyObservers()
    }

    fun getEventAt(time: Long): CalendarEventRow? {
        return database.selectFrom(time).executeAsOneOrNull()
    }

    private fun notifyObservers() {
        for (observer in observers) {
            observer.onUpdate()
        }
    }

    // Drops the stored events up to the current time.
    private fun loadInitialEvents() {
        val currentTime = AppClock.now().toEpochMilliseconds()
        val query = database.selectUntil(currentTime)
        // The rows are fully read into a list before any deletion, so deleting does not disturb
        // the query being read.
        val iterator = query.executeAsList().iterator()
        while (iterator.hasNext()) {
            deleteEvent(iterator.next())
        }
    }
}
