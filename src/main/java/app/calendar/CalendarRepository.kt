/*
 * Serves events and accounts from the system calendar provider and pushes reloaded event lists to
 * subscribed callbacks. The first subscription registers a content observer on the events table,
 * and emptying the subscription set unregisters it. Each provider change replaces the pending
 * timer, and refreshAll stops that timer before reloading events for every subscription. Every
 * public entry returns early without the calendar permission.
 */
package app.calendar

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.provider.CalendarContract
import androidx.annotation.VisibleForTesting
import app.calendar.sync.CalendarAccount
import app.calendar.sync.CalendarEvent
import app.calendar.sync.CalendarEventRepository
import app.calendar.sync.CalendarEventsCallback
import app.log.Logger
import app.system.PermissionChecker
import app.system.SystemUtils
import app.timer.PeriodicTimer
import app.timer.PeriodicTimerFactory
import java.util.concurrent.TimeUnit

class CalendarRepository(
    private val context: Context,
    private val resolver: ContentResolver,
    private val systemHelper: SystemUtils
) : CalendarEventRepository {

    private val calendarsUri = CalendarContract.Calendars.CONTENT_URI
    private val eventsUri = CalendarContract.Events.CONTENT_URI
    /**
     * One day, 86,400,000 ms, which fits in an Int and is added to a Long timestamp in loadEvents.
     */
    private val windowMillis = TimeUnit.DAYS.toMillis(1).toInt()
    private val debounceMillis = 5000L

    /**
     * Pairs of calendar id and callback, kept in insertion order; an identical pair is stored
     * once, but one callback with two ids makes two entries. Its size decides when the observer is
     * registered.
     */
    private var observers: LinkedHashSet<Pair<String, CalendarEventsCallback>> = LinkedHashSet()

    /**
     * Timer started by the latest change notification; null when no refresh is pending.
     */
    private var pendingCancel: PeriodicTimer? = null

    private val observer =
        object :
            ContentObserver(systemHelper.createMainHandler()) {
            override fun deliverSelfNotifications(): Boolean {
                return false
            }

            // The two-argument overload's super call reaches this method, so every notification
            // schedules a refresh here.
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                // Restart the delay on every change so that bursts trigger a single refresh
                if (pendingCancel != null) {
                    cancelPending()
                }
                pendingCancel = PeriodicTimerFactory.createTimer(debounceMillis) {
                    refreshAll()
                }
            }

            override fun onChange(
                selfChange: Boolean,
                uri: Uri?
            ) {
                super.onChange(selfChange, uri)
                Logger.d { "[onChange] $selfChange / uri : $uri" }
            }
        }

    override fun loadEvents(calendarId: String): List<CalendarEvent> {
        if (!PermissionChecker.hasCalendarPermission(context)) return emptyList()

        val now = systemHelper.currentTimeMillis()
        // The clock is read a second time, so for example now=1,000,000 gives a windowEnd of at
        // least 87,400,000.
        val windowEnd = systemHelper.currentTimeMillis() + windowMillis
        val selectionArgs = arrayOf(
            now.toString(),
            windowEnd.toString(),
            now.toString(),
            windowEnd.toString(),
            calendarId
        )
        // An event matches when its end or its start lies strictly between now and windowEnd. The
        // arguments fill the placeholders in the order now, end, now, end, id.
        val selectionString = "((? < dtend AND dtend < ?) OR (? < dtstart AND dtstart < ?)) AND (calendar_id = ?)"

        Logger.d { "[selection] $selectionString" }

        // A null cursor yields an empty list, and use closes the cursor after mapping.
        return resolver.query(
            eventsUri,
            arrayOf(CalendarContract.Events._ID, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.ALL_DAY),
            selectionString,
            selectionArgs,
            null
        )?.use { cursor ->
            CalendarMapper.readEvents(cursor)
        } ?: emptyList()
    }

    /**
     * Drops every pair holding this callback, whatever its calendar id, and unregisters the
     * observer once the set is empty.
     */
    override fun addListener(callback: CalendarEventsCallback) {
        if (!PermissionChecker.hasCalendarPermission(context)) return

        observers.removeIf { it.second == callback }
        if (observers.isEmpty()) {
            resolver.unregisterContentObserver(observer)
        }
    }

    override fun subscribe(calendarId: String, executor: CalendarEventsCallback) {
        if (!PermissionChecker.hasCalendarPermission(context)) return

        observers.add(calendarId to executor)

        // A duplicate pair leaves the size unchanged, so the observer is registered only once,
        // including for descendant URIs.
        if (observers.size == 1) {
            resolver.registerContentObserver(eventsUri, true, observer)
        }
    }

    override fun getCalendars(): List<CalendarAccount> {
        if (!PermissionChecker.hasCalendarPermission(context)) {
            return emptyList()
        }

        Logger.d { "getCalendarsList" }

        // The projection order must match the indices 0, 1 and 2 in CalendarMapper.readCalendars.
        val cursor = resolver.query(
            calendarsUri,
            arrayOf(
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.IS_PRIMARY
            ),
            null,
            null,
            null
        )

        return cursor?.use { cur ->
            CalendarMapper.readCalendars(cur)
        } ?: emptyList()
    }

    @VisibleForTesting
    fun notifyObservers() {
        // Calls loadEvents once per pair on the calling thread, so each callback gets only its own
        // calendar's events.
        observers.forEach { (calendarId, executor) ->
            executor.onEventsLoaded(loadEvents(calendarId))
        }
    }

    private fun refreshAll() {
        // Clearing the timer first means a change during notification starts a fresh timer.
        cancelPending()
        notifyObservers()
    }

    private fun cancelPending() {
        pendingCancel?.stop()
        pendingCancel = null
    }
}
