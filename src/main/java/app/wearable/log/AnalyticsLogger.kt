/*
 * Gives the app one global entry point for analytics events and forwards each call, with the same
 * arguments, to the EventLogger held in LoggerHolder. Until setLogger has stored a logger, every
 * call does nothing and the event is lost, since nothing is queued. Optional SuspendReason values
 * are turned into text with describe() before forwarding, so the logger only sees strings or null.
 * Media-and-call events are also filtered by region before they are forwarded.
 */
package app.wearable.log

import domain.model.ActiveState
import domain.model.OnOffState
import velmerex.Scenario
import velmerex.TimeCondition
import plugin.PluginType
import app.scenario3.MusicApp
import app.scenario3.ScenarioType
import scenario5.SuspendReason

object AnalyticsLogger {
    fun calendarDisabledTime(calendarDisabledTimeType: CalendarTimeType) {
        // Reads the shared slot on each call, so a logger set later from another thread is picked
        // up by the next event.
        LoggerHolder.holder.get()?.calendarDisabledTime(calendarDisabledTimeType)
    }

    fun calendarDisabledCancel(calendarDisabledCancelType: CalendarCancelType) {
        LoggerHolder.holder.get()?.calendarDisabledCancel(calendarDisabledCancelType)
    }

    fun demoStatus(demoKindType: DemoKind, demoStatusType: DemoStatus) {
        LoggerHolder.holder.get()?.demoStatus(demoKindType, demoStatusType)
    }

    fun reportNotifications(
        reason: String,
        notifications: List<Pair<String, Int>>
    ) {
        LoggerHolder.holder.get()?.reportNotifications(
            reason,
            notifications
        )
    }

    fun logSession(sessionId: String, priority: SessionPriority, number: Int) {
        LoggerHolder.holder.get()?.logSession(sessionId, priority, number)
    }

    fun scenario(isMediaPlaying: ActiveState, scenarioName: String) {
        LoggerHolder.holder.get()?.scenario(isMediaPlaying, scenarioName)
    }

    fun statusChange(statusName: String, before: String, after: String) {
        LoggerHolder.holder.get()?.statusChange(statusName, before, after)
    }

    fun logBatch(
        id: String,
        priority: SessionPriority,
        startTime: Long,
        endTime: Long,
        sessionId: String,
        batchId: String,
        flag: Boolean,
        duration: Long
    ) {
        LoggerHolder.holder.get()
            ?.logBatch(id, priority, startTime, endTime, sessionId, batchId, flag, duration)
    }

    fun onEnabledChanged(enabled: Boolean) {
        LoggerHolder.holder.get()?.onEnabledChanged(enabled)
    }

    fun scenarioPlugin(scenarioKind: ScenarioType, pluginName: PluginType) {
        LoggerHolder.holder.get()?.scenarioPlugin(scenarioKind, pluginName)
    }

    fun logTimeCondition(
        name: Scenario,
        timeCondition: TimeCondition,
        appName: MusicApp,
        enabled: Boolean,
        suspendReason: SuspendReason?,
        active: Boolean,
        second: Boolean
    ) {
        // Each call re-reads the holder. The reason becomes describe() text, and a null reason is
        // passed on as null.
        LoggerHolder.holder.get()
            ?.logTimeCondition(
                name,
                timeCondition,
                appName,
                enabled,
                suspendReason?.describe(),
                active,
                second
            )
    }

    fun logSettings(first: Boolean, second: Boolean, third: Boolean, suspendReason: SuspendReason?) {
        LoggerHolder.holder.get()?.logSettings(first, second, third, suspendReason?.describe())
    }

    fun logMediaAndCall(isMediaPlaying: ActiveState, isCalling: ActiveState) {
        // A new RegionChecker reads the selected country on every call. Outside JP, US and CA the
        // method returns before the holder is read, so the event is dropped even when a logger is
        // set.
        if (RegionChecker().isSupported().not()) {
            return
        }
        LoggerHolder.holder.get()?.logMediaAndCall(isMediaPlaying, isCalling)
    }

    fun logPowerState(enabled: Boolean) {
        LoggerHolder.holder.get()?.logPowerState(enabled)
    }

    fun availableTime(availableTime: AvailableTime, enabled: Boolean, suspendReason: SuspendReason?) {
        LoggerHolder.holder.get()?.availableTime(availableTime, enabled, suspendReason?.describe())
    }

    fun functionCall(functionName: String) {
        LoggerHolder.holder.get()?.functionCall(functionName)
    }

    fun wearPosition(
        isWearLeft: OnOffState,
        isWearRight: OnOffState,
        deviceName: String
    ) {
        LoggerHolder.holder.get()?.wearPosition(isWearLeft, isWearRight, deviceName)
    }

    fun logMode(enabled: Boolean) {
        LoggerHolder.holder.get()?.logMode(enabled)
    }

    /**
     * Replaces any earlier logger. The parameter is non-null, so this method cannot clear the slot
     * back to null.
     */
    fun setLogger(logger: EventLogger) {
        LoggerHolder.holder.set(logger)
    }
}
