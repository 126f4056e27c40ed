/*
 * Keeps the calendar database in step with the calendar chosen in the settings and runs a timed
 * disable. selectCalendar saves the choice, subscribes eventsCallback and loads the events at
 * once. After that, provider changes flow through eventsCallback into calendarDao.replaceAll.
 * disableTemporarily sets a Disabled state in the DAO and starts a timer that puts it back to
 * NotSet. daoObserver turns DAO changes into calls on the single registered CalendarObserver.
 */
package app.calendar.sync

import app.log.DisableLogger
import app.log.Logger
import app.settings.CalendarSettingKey
import app.storage.StorageAccess
import app.storage.db.CalendarEventRow
import app.timer.PeriodicTimer
import app.timer.PeriodicTimerFactory
import calendar.CalendarDisabledDao
import calendar.CalendarDisabledState
import time.AppClock

/**
 * Joins the calendar provider (calendars and their events), the calendar database and the
 * selected calendar kept in the settings, and runs the temporary disable.
 */
class CalendarDataManager(
    private val eventRepository: CalendarEventRepository,
    private val calendarDao: CalendarDisabledDao
) {
    /**
     * Holds at most one pending disable timer. Every start or cancel goes through stopTimer first.
     */
    private var disableTimer: PeriodicTimer? = null
    /**
     * Only one observer is kept. A second register call replaces the first.
     */
    private var activeStatusObserver: CalendarObserver? = null

    // Copies the selected calendar's events into the database whenever the provider changes them.
    private val eventsCallback = object : CalendarEventsCallback {
        // Maps each event to a row and replaces the stored rows with the full list. An empty list
        // leaves the stored rows matching it.
        override fun onEventsLoaded(events: List<CalendarEvent>) {
            calendarDao.replaceAll(events.map { it.toRow() }, true)
        }
    }

    private val daoObserver = object : calendar.CalendarObserver {
        // Reports true for any state other than NotSet. For example, Disabled(until) gives true
        // and NotSet gives false.
        override fun onStateChanged(oldState: CalendarDisabledState, newState: CalendarDisabledState) {
            activeStatusObserver?.onEnabledChanged(newState != CalendarDisabledState.NotSet)
        }

        // Reports whether the DAO holds any rows at all, not only rows that are running now.
        override fun onUpdate() {
            activeStatusObserver?.onActiveEventsChanged(calendarDao.getAll().isNotEmpty())
        }
    }

    fun findSelectedCalendar(): CalendarAccount? {
        // With no stored id there is no selection. A missing account name becomes "" instead of
        // null.
        val id = StorageAccess.getString(CalendarSettingKey.CalendarId.keyName, null) ?: return null
        val accountName = StorageAccess.getString(CalendarSettingKey.CalendarAccountName.keyName, null) ?: ""
        return CalendarAccount(id, accountName)
    }

    fun getAllCalendars(): List<CalendarAccount> = eventRepository.getCalendars()

    fun selectCalendar(calendarId: String) {
        // If the id is not among the provider's calendars, account is null and an empty account
        // name is stored.
        val account = getAllCalendars().find { it.id == calendarId }
        Logger.d { "selectCalendar: $calendarId $account" }
        StorageAccess.putString(CalendarSettingKey.CalendarId.keyName, calendarId)
        StorageAccess.putString(CalendarSettingKey.CalendarAccountName.keyName, account?.accountName ?: "")
        eventRepository.subscribe(calendarId, eventsCallback)
        // Loads at once, so the database does not wait for the provider's first change.
        updateCalendarEvents()
    }

    fun clearCalendarSelection() {
        eventRepository.addListener(eventsCallback)
        StorageAccess.remove(CalendarSettingKey.CalendarId.keyName)
        StorageAccess.remove(CalendarSettingKey.CalendarAccountName.keyName)
        calendarDao.deleteAll()
    }

    fun getDisabledState(): CalendarDisabledState = calendarDao.getState()

    /**
     * Disables the calendar status for the resolved length; the state goes back to NotSet when
     * the timer ends.
     */
    fun disableTemporarily(disabledTime: DisabledTime) {
        // The length in milliseconds comes from the resolver, which is given the DAO and the
        // requested time.
        val durationMillis = DisabledTimeResolver.resolve(calendarDao, disabledTime)
        Logger.d { "disableTemporarily: $disabledTime for $durationMillis ms" }
        DisableLogger.logDisabledTime(disabledTime)
        // Stops any earlier timer, so it cannot reset the state to NotSet in the middle of the new
        // disable.
        stopTimer()
        // A zero or negative length ends the disable at once instead of starting a timer.
        if (durationMillis <= 0) {
            calendarDao.setState(CalendarDisabledState.NotSet)
            return
        }
        // Stores the absolute end time. For example, now at 1_000_000 ms plus 60_000 ms gives
        // Disabled(1_060_000).
        calendarDao.setState(CalendarDisabledState.Disabled(AppClock.now().toEpochMilliseconds() + durationMillis))
        disableTimer = PeriodicTimerFactory.createTimer(durationMillis) {
            // Clears the timer first, so disableTimer is already null once the state is back to
            // NotSet.
            stopTimer()
            calendarDao.setState(CalendarDisabledState.NotSet)
            DisableLogger.logTimerEnd()
        }
    }

    fun cancelTimers() {
        stopTimer()
        // Only a real change is logged as a user cancel, so repeated calls do nothing more.
        if (calendarDao.getState() != CalendarDisabledState.NotSet) {
            calendarDao.setState(CalendarDisabledState.NotSet)
            DisableLogger.logUserCanceled()
        }
    }

    fun registerCalendarActiveStatusObserver(observer: CalendarObserver) {
        activeStatusObserver = observer
        calendarDao.update(daoObserver)
    }

    fun unregisterCalendarActiveStatusObserver() {
        calendarDao.insert(daoObserver)
        activeStatusObserver = null
    }

    fun updateCalendarEvents() {
        // With no selected calendar nothing is loaded and the stored rows stay as they are.
        val calendarId = findSelectedCalendar()?.id ?: return
        calendarDao.replaceAll(eventRepository.loadEvents(calendarId).map { it.toRow() }, true)
    }

    private fun stopTimer() {
        disableTimer?.stop()
        disableTimer = null
    }

    /**
     * Keeps only the id and the start and end times of each event.
     */
    private fun CalendarEvent.toRow() = CalendarEventRow(eventId, startTime, endTime)
}
