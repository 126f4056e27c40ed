/*
 * Defines the sink that AnalyticsLogger forwards events to. A subclass is installed with
 * AnalyticsLogger.setLogger and receives each call with the facade's arguments unchanged, except
 * that suspend reasons arrive as describe() text or null.
 */
package app.wearable.log

import domain.model.ActiveState
import domain.model.OnOffState
import velmerex.Scenario
import velmerex.TimeCondition
import plugin.PluginType
import app.scenario3.MusicApp
import app.scenario3.ScenarioType

abstract class EventLogger {
    abstract fun calendarDisabledTime(calendarDisabledTimeType: CalendarTimeType)
    abstract fun calendarDisabledCancel(calendarDisabledCancelType: CalendarCancelType)
    abstract fun demoStatus(demoKindType: DemoKind, demoStatusType: DemoStatus)
    abstract fun reportNotifications(
        reason: String,
        notifications: List<Pair<String, Int>>
    )

    abstract fun logSession(sessionId: String, priority: SessionPriority, number: Int)
    abstract fun scenario(isMediaPlaying: ActiveState, scenarioName: String)
    /**
     * When called from BleConnectionMonitor, before and after are the toString() text of a status
     * field. Before can be "null" for the first status after start.
     */
    abstract fun statusChange(statusName: String, before: String, after: String)
    abstract fun logBatch(
        id: String,
        priority: SessionPriority,
        startTime: Long,
        endTime: Long,
        sessionId: String,
        batchId: String,
        flag: Boolean,
        duration: Long
    )

    /**
     * BleConnectionMonitor passes the success flag of a headphone Result message here.
     */
    abstract fun onEnabledChanged(enabled: Boolean)
    abstract fun scenarioPlugin(scenarioKind: ScenarioType, pluginName: PluginType)
    abstract fun logTimeCondition(
        name: Scenario,
        timeCondition: TimeCondition,
        appName: MusicApp,
        enabled: Boolean,
        reason: String?,
        active: Boolean,
        second: Boolean
    )

    abstract fun logSettings(first: Boolean, second: Boolean, third: Boolean, reason: String?)
    /**
     * Reached through AnalyticsLogger only when RegionChecker reports a supported region.
     */
    abstract fun logMediaAndCall(isMediaPlaying: ActiveState, isCalling: ActiveState)
    abstract fun logPowerState(enabled: Boolean)
    abstract fun availableTime(availableTime: AvailableTime, enabled: Boolean, reason: String?)
    abstract fun functionCall(functionName: String)
    abstract fun wearPosition(
        isWearLeft: OnOffState,
        isWearRight: OnOffState,
        deviceName: String
    )

    abstract fun logMode(enabled: Boolean)
}
