/*
 * Publishes date and time scenario events from a ticker that fires right after start and then
 * every five seconds on the main scope, until stop cancels it. Each tick reads the local time,
 * asks DateTimeConditions for the hour trigger and the workday, worktime and AM/PM conditions, and
 * hands each to generateScenario. The tick's time is then stored so the next tick can tell whether
 * a new hour has started.
 */
package datetime

import app.log.LogLevel
import app.log.Logger
import app.scenario4.BasePlugin
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import settings.SettingsRepository
import scenario5.BluetoothActionHandler

class DateTimeScenarioPlugin(
    contentsGenerator: BluetoothActionHandler,
    settingsRepository: SettingsRepository
) : BasePlugin(contentsGenerator) {

    companion object {
        /**
         * Tick period in milliseconds; with five-second ticks, several ticks land in minute zero
         * of every hour, so the hour trigger gets a chance to fire.
         */
        private const val TICKER_PERIOD = 5000L
    }

    /**
     * Time of the previous tick, null until the first tick finishes; stop does not clear it, so
     * after a restart the first comparison uses the time from before stop.
     */
    private var lastTime: LocalDateTime? = null
    private var collectJob: Job? = null
    private val resolver = DateTimeConditions(settingsRepository)

    override fun stop() {
        Logger.log(LogLevel.Verbose) { "cleanup" }
        // Cancelling the job also ends the suspended delay inside the endless ticker loop.
        collectJob?.cancel()
        collectJob = null
    }

    override fun start() {
        Logger.log(LogLevel.Verbose) { "setup" }
        // The first value is emitted at once, so all conditions are published right after start
        // rather than five seconds later.
        collectJob = tickerFlow(TICKER_PERIOD)
            .onEach { updateConditions() }
            .launchIn(MainScope())
    }

    /**
     * Generates a flow emitting Unit in a fixed interval.
     *
     * @param period The interval (in ms) between two emitted elements.
     */
    private fun tickerFlow(period: Long): Flow<Unit> = flow {
        //seed a first value
        emit(Unit)

        //repeat forever
        while (true) {
            delay(period)
            emit(Unit)
        }
    }

    private fun updateConditions() {
        // The system default zone is read on every tick, so a zone change takes effect on the next
        // tick.
        val currentTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        notifyTimeOfDay(currentTime)
        notifyWorkDay(currentTime)
        notifyWorkTime(currentTime)
        notifyAmPm(currentTime)
        // This must run after notifyTimeOfDay, which needs the previous tick's time, not the
        // current one.
        lastTime = currentTime
    }

    private fun notifyAmPm(dateTime: LocalDateTime) {
        val amPm = resolver.getAmPm(dateTime).toCondition()
        generateScenario(amPm)
    }

    private fun notifyTimeOfDay(currentTime: LocalDateTime) {
        // can only generate a scenario action if we have two valid samples of time
        // to make sure the time has indeed changed
        lastTime?.let {
            // Example: previous 13:59:58, current 14:00:03 gives minute 0 and different truncated
            // hours, so Time1400 fires; the next tick at 14:00:08 is in the same hour and gives
            // null.
            val timeOfDay = resolver.getTimeTrigger(it, currentTime)
            if (timeOfDay != null) {
                generateScenario(timeOfDay.toTrigger())
            }
        }
    }

    private fun notifyWorkDay(dateTime: LocalDateTime) {
        val workDay = resolver.getWorkDayType(dateTime)
        generateScenario(workDay.toCondition())
    }

    private fun notifyWorkTime(dateTime: LocalDateTime) {
        val workTime = resolver.getWorkTimeType(dateTime)
        generateScenario(workTime.toCondition())
    }
}
