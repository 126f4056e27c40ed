package calendar2

import app.log.LogLevel
import app.log.Logger
import app.status.Availability
import app.storage.db.CalendarEventRow
import app.timer.PeriodicTimer
import app.timer.PeriodicTimerFactory
import app.userstatus.UserStatusManager
import calendar.CalendarDisabledDao
import calendar.CalendarDisabledState
import calendar.CalendarObserver
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import plugin.BasePlugin
import plugin.PluginType

/**
 * Rows from getAll, handled as events currently in progress.
 */
private typealias ActiveEvents = List<CalendarEventRow>

class CalendarEventMonitor(
    userStatusManager: UserStatusManager,
    private val calendarRepo: CalendarDisabledDao
) : BasePlugin(userStatusManager) {

    companion object;

    private var timerHandle: PeriodicTimer? = null
    private val calendarTag = PluginType.CALENDAR.pluginName
    private var currentStatus : Availability = Availability.UNDEFINED
    // Default polling interval of 15 minutes
    private var pollingIntervalMs: Long = 900000L

    // Any calendar state change or data update re-evaluates the status at once.
    private val calendarChangeListener = object : CalendarObserver {
        override fun onStateChanged(old: CalendarDisabledState, new: CalendarDisabledState) {
            refresh()
        }

        override fun onUpdate() {
            refresh()
        }
    }

    // The Tokyo zone only affects debug log output, not scheduling.
    private fun Long.toTokyoTime() =
        Instant.fromEpochMilliseconds(this).toLocalDateTime(TimeZone.of("Asia/Tokyo"))

    // Falls back to one second when the condition time has already passed
    private fun millisUntil(conditionTime: Long) = (conditionTime - currentTimeMillis())
        .let { diff ->
            if (diff <= 0) {
                // A zero or negative interval is never handed to the timer.
                1000L
            } else {
                diff
            }
        }

    // Replaces the periodic timer so the next refresh lands at timeMs; e.g. timeMs 60000 ms ahead
    // gives a 60000 ms interval.
    private fun schedulePolling(timeMs: Long) {
        val newInterval = millisUntil(timeMs)
        Logger.log(
            LogLevel.Debug,
            "New polling interval: $newInterval ms, previous was $pollingIntervalMs ms"
        )
        this.pollingIntervalMs = newInterval

        val timeNow = currentTimeMillis()
        val nextPolling = timeNow + this.pollingIntervalMs
        Logger.log(
            LogLevel.Debug,
            "Time now: ${timeNow.toTokyoTime()} \nNextPolling at: ${nextPolling.toTokyoTime()}"
        )

        restartTimer(newInterval)
    }

    private fun currentTimeMillis(): Long = Clock.System.now().toEpochMilliseconds()

    private fun handleActiveEvents(events: ActiveEvents) {
        Logger.log(LogLevel.Debug, "handleActiveEvent")
        // The latest end time keeps DND until every active event is over; events ending at 10:30
        // and 11:00 poll at 11:00.
        val latest = events.map { it.end_time }
            .fold(0L) { acc, endTime -> if (endTime > acc) endTime else acc }
        schedulePolling(latest)
        updateStatus(Availability.DND)
    }

    private fun handleFutureEvent() {
        Logger.log(LogLevel.Debug, "handleEventInTheFuture")
        updateStatus(Availability.NEUTRAL)
    }

    private fun handleTriggerWindowEvent() {
        Logger.log(LogLevel.Debug, "handleEventWithinTriggerTime")
        updateStatus(Availability.DND)
    }

    private fun handleUpcomingEvent(event: CalendarEventRow) {
        // Status switches 3 minutes before the event starts
        val triggerTime = event.start_time - 180000L

        when {
            // Inside the three-minute window the status is DND until the event ends; earlier, the
            // next refresh is set for the trigger time.
            currentTimeMillis() > triggerTime -> {
                schedulePolling(event.end_time)
                handleTriggerWindowEvent()
            }
            else -> {
                schedulePolling(triggerTime)
                handleFutureEvent()
            }
        }
    }

    private fun cancelTimer() {
        timerHandle?.stop()
        timerHandle = null
    }

    // The old timer is stopped first so only one periodic refresh timer runs.
    private fun restartTimer(intervalMs: Long) {
        Logger.log(LogLevel.Debug, "Restart timer with new polling interval: $intervalMs s")
        cancelTimer()
        timerHandle = PeriodicTimerFactory.createTimer(intervalMs) { refresh() }
    }

    // Any disabled state other than NotSet gives NEUTRAL and leaves the timer as it is; with no
    // active events the next entry decides, and with no entry the status is NEUTRAL.
    fun refresh() {
        Logger.log(LogLevel.Debug, "update")
        val currentEvents = calendarRepo.getAll()

        when {
            (calendarRepo.getState() != CalendarDisabledState.NotSet) ->
                updateStatus(Availability.NEUTRAL)

            currentEvents.isEmpty() ->
                calendarRepo.getEntry()
                    ?.let { handleUpcomingEvent(it) }
                    ?: run {
                        updateStatus(Availability.NEUTRAL)
                    }

            else ->
                handleActiveEvents(currentEvents)
        }
    }

    override fun onStop() {
        Logger.log(LogLevel.Verbose, "cleanup")
        calendarRepo.insert(calendarChangeListener)
        applyStatus(Availability.UNDEFINED)
        // Restores the 15-minute default used before any event sets the interval.
        pollingIntervalMs = 900000L
        cancelTimer()
    }

    override var status: Availability
        get() = currentStatus
        set(value) { currentStatus = value }

    override fun getPluginName(): String {
        return calendarTag
    }

    fun applyStatus(status: Availability) {
        currentStatus = status
    }

    override fun onStart() {
        Logger.log(LogLevel.Verbose, "setup")
        calendarRepo.update(calendarChangeListener)
        // The 15-minute timer starts before the first refresh, which may replace it with an
        // event-based interval.
        restartTimer(900000L)
        refresh()
    }
}
