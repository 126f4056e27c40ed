/*
 * Robolectric tests drive the calendar native module through its promise methods against a real
 * calendar content provider and the calendar DAO from Koin. setUp boots a StartHost, takes the
 * module from its module map, grants calendar read permission, creates CalendarProvider2, resets
 * the DAO and swaps the JS event emitter for one that records every emitted event in `events`.
 * Each test calls module methods through `call` and checks the promise value, the DAO rows or
 * state, and the recorded events. tearDown cancels any temporary disable before stopping Koin, so
 * a Disabled state does not reach the next test through the shared database.
 */
package jp.co.draratro.hes.knock.nativemodule.calendar

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.os.Looper
import android.provider.CalendarContract
import app.storage.db.CalendarEventRow
import app.userstatus.UserStatusManagerImpl
import app.status.Availability
import calendar.CalendarDisabledDao
import calendar2.CalendarEventMonitor
import com.android.providers.calendar.CalendarProvider2
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plugin.PluginType

@RunWith(RobolectricTestRunner::class)
class CalendarModuleTest {
    /**
     * Promise that keeps the resolved value, or a rejection as text; `call` reads it right after
     * the method returns, so these tests expect the module to settle its promise synchronously.
     */
    private class Answer : Promise {
        var value: Any? = null
        var rejected: String? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String, message: String?) { rejected = "$code $message" }
        override fun reject(code: String, throwable: Throwable?) { rejected = "$code $throwable" }
        override fun reject(throwable: Throwable?) { rejected = throwable.toString() }
    }

    /**
     * Name and payload of each emitted event, in emission order; it is never cleared, so tests
     * read the last matching entry.
     */
    private val events = mutableListOf<Pair<String, Any?>>()
    private lateinit var app: Application
    private lateinit var module: CalendarModule
    private lateinit var dao: CalendarDisabledDao
    /**
     * Fixed once per test instance; every event time is placed relative to it, e.g. `now - 10 *
     * minute` is an event that began ten minutes ago.
     */
    private val now = System.currentTimeMillis()
    private val minute = 60_000L

    /**
     * Hands a fresh Answer to the module method and returns it, without idling any looper.
     */
    private fun call(method: (Promise) -> Unit): Answer = Answer().also(method)

    /**
     * Builds the argument that setTemporarilyDisabled reads; only "type" is set, e.g. "OneHour",
     * "UntilNextEvent" or an unknown name.
     */
    private fun disableFor(type: String) = WritableNativeMap().apply { putString("type", type) }

    /**
     * Inserts a calendar row through the content resolver and returns its id, taken from the last
     * segment of the returned URI; addEvent uses that id as CALENDAR_ID. The `!!` fails the test
     * if the provider refuses the insert.
     */
    private fun addCalendar(accountName: String, primary: Boolean): String {
        val uri = app.contentResolver.insert(CalendarContract.Calendars.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
            put(CalendarContract.Calendars.IS_PRIMARY, if (primary) 1 else 0)
        })!!
        return uri.lastPathSegment!!
    }

    /**
     * Inserts an event with only calendar, start and end set, all in epoch milliseconds.
     */
    private fun addEvent(calendarId: String, start: Long, end: Long) {
        app.contentResolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId.toLong())
            put(CalendarContract.Events.DTSTART, start)
            put(CalendarContract.Events.DTEND, end)
        })
    }

    @Before
    fun setUp() {
        val host = StartHost().apply { boot() }
        app = host.application
        module = host.modules["CalendarModule"] as CalendarModule
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        // Registers the calendar provider under CalendarContract.AUTHORITY, so both the helpers'
        // inserts and the module's queries reach the same database.
        Robolectric.buildContentProvider(CalendarProvider2::class.java)
            .create(ProviderInfo().apply { authority = CalendarContract.AUTHORITY })
        // The calendar database stays open from one test to the next (calendar.ServiceLocator).
        dao = GlobalContext.get().get()
        // Both rows and state are reset here, since the database is shared by all tests.
        dao.deleteAll()
        dao.setState(calendar.CalendarDisabledState.NotSet)
        // Every event the module emits lands in `events` instead of going to JavaScript.
        host.reactContext.setJSModule(
            DeviceEventManagerModule.RCTDeviceEventEmitter::class.java,
            object : DeviceEventManagerModule.RCTDeviceEventEmitter {
                override fun emit(eventName: String, data: Any?) { events += eventName to data }
            },
        )
    }

    @After
    fun tearDown() {
        // Cancelled before stopKoin, while the module can still reach its dependencies.
        call { module.cancelTemporarilyDisabled(it) }
        stopKoin()
    }

    @Test
    fun calendarIsListedRegisteredAndItsNextEventsCopiedWithTheActiveEvent() {
        val work = addCalendar("work@example.com", primary = true)
        addCalendar("holidays", primary = false)
        // Three events: one running now (-10 to +20 minutes), one in two hours and one three days
        // away.
        addEvent(work, now - 10 * minute, now + 20 * minute)
        addEvent(work, now + 2 * 60 * minute, now + 3 * 60 * minute)
        addEvent(work, now + 3 * 24 * 60 * minute, now + 3 * 24 * 60 * minute + minute)

        // Two calendars were added but one is listed: the non-primary one is left out.
        val list = (call { module.getCalendarAccountsList(it) }.value as WritableNativeArray).toArrayList()
        assertEquals(1, list.size)
        assertEquals("work@example.com", (list[0] as Map<*, *>)["accountName"])

        // The listener is started before registering, so the active-event result is emitted as a
        // calendarEvent.
        call { module.startCalendarActiveEventListener(it) }
        assertEquals(true, call { module.registerCalendarAccount(work, it) }.value)
        val registered = call { module.getRegisteredCalendarAccount(it) }.value as WritableNativeMap
        assertEquals(work, registered.getString("id"))

        assertEquals(true, call { module.updateCalendarEvents(it) }.value)
        // Copied: the running event and the next one of the coming 24 hours, not the one days later
        assertEquals(listOf(now - 10 * minute), dao.getAll().map { it.start_time })
        // getEntry holds the next upcoming event, two hours ahead, while getAll holds only the
        // running one.
        assertEquals(now + 2 * 60 * minute, dao.getEntry()?.start_time)
        // The last calendarEvent reports active because the copied event spans `now`.
        val active = events.last { it.first == "calendarEvent" }.second as ReadableMap
        assertEquals(true, active.getBoolean("calendarActive"))
    }

    @Test
    fun temporaryDisableIsSetReadAndCancelled() {
        // With state NotSet, the module reports not disabled.
        assertEquals(false, call { module.getIsTemporarilyDisabled(it) }.value)
        call { module.startCalendarActiveEventListener(it) }

        val oneHour = disableFor("OneHour")
        assertEquals(true, call { module.setTemporarilyDisabled(oneHour, it) }.value)
        assertEquals(true, call { module.getIsTemporarilyDisabled(it) }.value)
        assertEquals("onCalendarDisabledStateChange" to true, events.last())

        assertEquals(true, call { module.cancelTemporarilyDisabled(it) }.value)
        assertEquals(false, call { module.getIsTemporarilyDisabled(it) }.value)
        assertEquals("onCalendarDisabledStateChange" to false, events.last())

        // An unknown disable type is rejected and leaves the state unchanged.
        val unknown = call { module.setTemporarilyDisabled(disableFor("Forever"), it) }
        assertNotNull(unknown.rejected)
        assertEquals(false, call { module.getIsTemporarilyDisabled(it) }.value)
    }

    @Test
    fun theActiveEventListenerStartsAgainAfterAStop() {
        // Start, stop and start again; the disable-state event below shows the listener works
        // after the restart.
        call { module.startCalendarActiveEventListener(it) }
        call { module.stopCalendarActiveEventListener(it) }
        call { module.startCalendarActiveEventListener(it) }
        assertEquals(true, call { module.setTemporarilyDisabled(disableFor("OneHour"), it) }.value)
        assertEquals("onCalendarDisabledStateChange" to true, events.lastOrNull())
    }

    @Test
    fun untilNextEventDisablesUntilTheRunningEventsEnd() {
        // Two running events end at +30 and +45 minutes; UntilNextEvent must disable until the
        // later end, and the plus-or-minus one minute range allows for time passing between `now`
        // and the module's own clock read.
        dao.replaceAll(listOf(CalendarEventRow(1, now - minute, now + 30 * minute), CalendarEventRow(2, now - minute, now + 45 * minute)), true)
        call { module.setTemporarilyDisabled(disableFor("UntilNextEvent"), it) }
        val until = (dao.getState() as calendar.CalendarDisabledState.Disabled).untilMillis
        assertTrue(until in now + 44 * minute..now + 46 * minute)
    }

    @Test
    fun userIsBusyDuringAnEventAndShortlyBeforeItButNotWhileDisabled() {
        // A real status manager and monitor over the same DAO; the asserts follow each replaceAll
        // without idling, so the monitor must react synchronously.
        val manager = UserStatusManagerImpl()
        val monitor = CalendarEventMonitor(manager, dao)
        dao.replaceAll(listOf(CalendarEventRow(1, now + 2 * minute, now + 30 * minute)), true)
        monitor.start()
        // Starts within three minutes: busy already
        assertEquals(setOf(PluginType.CALENDAR), manager.getPluginIdsWithStatus(Availability.DND))

        // This event starts in ten minutes, beyond the three-minute lead, so the calendar plugin
        // is not DND.
        dao.replaceAll(listOf(CalendarEventRow(2, now + 10 * minute, now + 30 * minute)), true)
        assertTrue(manager.getPluginIdsWithStatus(Availability.DND).isEmpty())

        dao.replaceAll(listOf(CalendarEventRow(3, now - minute, now + 30 * minute)), true)
        assertEquals(setOf(PluginType.CALENDAR), manager.getPluginIdsWithStatus(Availability.DND))

        // A temporary disable turns the calendar plugin NEUTRAL even while an event runs.
        call { module.setTemporarilyDisabled(disableFor("OneHour"), it) }
        assertEquals(setOf(PluginType.CALENDAR), manager.getPluginIdsWithStatus(Availability.NEUTRAL))
        // Stopped so the monitor stops watching the DAO that later tests reuse.
        monitor.stop()
    }
}
