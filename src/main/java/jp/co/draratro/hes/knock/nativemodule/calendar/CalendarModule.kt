/*
 * Exposes calendar account selection, temporary disabling and calendar change events to React
 * Native, handing the work to one CalendarDataManager. That manager is built lazily from two
 * parts: a CalendarRepository over the app context and content resolver, and a repository from
 * FeatureFlagsFactory. Calendar accounts become maps with id and accountName before they cross the
 * bridge. JavaScript calls startCalendarActiveEventListener to attach the observer that forwards
 * changes as events, and stopCalendarActiveEventListener to detach it.
 */
package jp.co.draratro.hes.knock.nativemodule.calendar

import app.calendar.CalendarRepository
import app.calendar.sync.CalendarAccount
import app.calendar.sync.CalendarDataManager
import app.calendar.sync.CalendarManagerFactory
import app.calendar.sync.CalendarObserver
import app.config.builder.FeatureFlagsFactory
import app.log.Logger
import app.system.SystemUtils
import calendar.CalendarDisabledState
import parser.TemporaryDisableParser
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import events.EventEmitter

class CalendarModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName() = "CalendarModule"

    /**
     * Set by startCalendarActiveEventListener and cleared by stopCalendarActiveEventListener; start
     * uses it to avoid registering the observer more than once.
     */
    private var isCalendarObserverRegistered = false

    /**
     * Its only reader is the calendarDataManager initializer, so it is created when the manager is
     * first built.
     */
    private val calendarRepo by lazy {
        FeatureFlagsFactory().createCalendarRepository()
    }

    /**
     * Built once per module instance on first access, and the ReactMethods below all share this
     * one manager.
     */
    private val calendarDataManager: CalendarDataManager by lazy {
        val calendarRepositoryImpl = CalendarRepository(
            reactContext.applicationContext, reactContext.contentResolver, SystemUtils)
        CalendarManagerFactory.createManager(calendarRepositoryImpl, calendarRepo)
    }

    /**
     * Held as one instance, so every start registers the same object. Enabled changes are emitted
     * as disabled-state events, and active-event changes go out under the event name
     * "calendarEvent".
     */
    private val calendarActiveStatusObserver = object : CalendarObserver {
        override fun onEnabledChanged(enabled: Boolean) {
            EventEmitter.emitCalendarDisabledStateChange(reactContext, enabled)
        }

        override fun onActiveEventsChanged(hasEvents: Boolean) {
            val eventName = "calendarEvent"
            EventEmitter.emitHomeCalendarEvent(reactContext, eventName, hasEvents)
        }
    }

    /**
     * JavaScript receives only id and accountName, and no other data from CalendarAccount crosses
     * the bridge.
     */
    private fun convertCalendarAccountToWritableMap(calendarAccount: CalendarAccount): WritableMap {
        val map: WritableMap = WritableNativeMap()

        map.putString("id", calendarAccount.id)
        map.putString("accountName", calendarAccount.accountName)
        return map
    }

    private fun convertCalendarAccountsToWritableArray(calendarAccounts: List<CalendarAccount>): WritableArray {
        val array: WritableArray = WritableNativeArray()

        // Keeps the order that getAllCalendars returns, and an empty list gives an empty array.
        calendarAccounts.forEach {
            array.pushMap(convertCalendarAccountToWritableMap(it))
        }

        return array
    }


    @ReactMethod
    fun getRegisteredCalendarAccount(promise: Promise) {
        val account = calendarDataManager.findSelectedCalendar()
        Logger.debug("[getRegisteredCalendarAccount] $account")
        // When findSelectedCalendar returns null, the promise resolves with null instead of
        // rejecting.
        promise.resolve(account?.let { convertCalendarAccountToWritableMap(it) })
    }

    @ReactMethod
    fun getCalendarAccountsList(promise: Promise) {
        Logger.debug("getCalendarAccountsList")
        val calendars = calendarDataManager.getAllCalendars()
        promise.resolve(convertCalendarAccountsToWritableArray(calendars))
    }

    @ReactMethod
    fun registerCalendarAccount(calendarId: String, promise: Promise) {
        Logger.debug("registerCalendarAccount")
        calendarDataManager.selectCalendar(calendarId)
        promise.resolve(true)
    }

    @ReactMethod
    fun unregisterCalendarAccount(promise: Promise) {
        Logger.debug("unregisterCalendarAccount")
        calendarDataManager.clearCalendarSelection()
        promise.resolve(true)
    }

    @ReactMethod
    fun getIsTemporarilyDisabled(promise: Promise) {
        Logger.debug("getIsTemporarilyDisabled")
        val state = calendarDataManager.getDisabledState()
        // Any state other than NotSet counts as disabled, so JavaScript gets a boolean instead of
        // the state itself.
        promise.resolve(state != CalendarDisabledState.NotSet)
    }

    @ReactMethod
    fun setTemporarilyDisabled(until: ReadableMap, promise: Promise) {
        Logger.debug("setTemporaryDisabled: $until")
        // When the parser returns null, the promise is rejected with an IllegalArgumentException
        // that names the input. Otherwise the parsed value goes to disableTemporarily and the
        // promise resolves with true.
        TemporaryDisableParser.parse(until)?.let {
            calendarDataManager.disableTemporarily(it)
            promise.resolve(true)
        } ?: run { promise.reject(IllegalArgumentException("Invalid argument: $until")) }
    }

    @ReactMethod
    fun cancelTemporarilyDisabled(promise: Promise) {
        Logger.debug("cancelTemporarilyDisabled")
        calendarDataManager.cancelTimers()
        promise.resolve(true)
    }

    @ReactMethod
    fun startCalendarActiveEventListener(promise: Promise) {
        Logger.debug("CalendarModule startCalendarActiveEventListener")
        // A repeated start resolves with true without registering again, so calling start twice
        // still leaves a single registration.
        if (isCalendarObserverRegistered) {
            promise.resolve(true)
            return
        }
        calendarDataManager.registerCalendarActiveStatusObserver(calendarActiveStatusObserver)
        isCalendarObserverRegistered = true
        promise.resolve(true)
    }

    @ReactMethod
    fun stopCalendarActiveEventListener(promise: Promise) {
        Logger.debug("CalendarModule stopCalendarActiveEventListener")
        // Calls unregister and clears the flag without checking it first, so the next start will
        // register the observer again.
        calendarDataManager.unregisterCalendarActiveStatusObserver()
        isCalendarObserverRegistered = false
        promise.resolve(true)
    }

    @ReactMethod
    fun updateCalendarEvents(promise: Promise) {
        Logger.debug("updateCalendarEvents")
        // Resolves with true once updateCalendarEvents returns, and no event data comes back
        // through the promise.
        calendarDataManager.updateCalendarEvents()
        promise.resolve(true)
    }
}
