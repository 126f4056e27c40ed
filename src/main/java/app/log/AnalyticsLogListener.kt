/*
 * Receives wearable-side log events and hands each one straight to the app's AnalyticsLogger, with
 * no buffering or filtering. Once register has installed an instance, each override runs here and
 * makes one AnalyticsLogger call. Several callbacks land on differently named methods, for example
 * onEnabledChanged on logConnectionHandover and logSettings on logStartADayExecution. Two-state
 * enums are turned into Booleans before sending.
 */
package app.log

import app.analytics.AnalyticsLogger
import app.scenario3.MusicApp
import app.scenario3.ScenarioType
import app.wearable.log.AvailableTime
import app.wearable.log.CalendarCancelType
import app.wearable.log.CalendarTimeType
import app.wearable.log.DemoKind
import app.wearable.log.DemoStatus
import app.wearable.log.EventLogger
import app.wearable.log.SessionPriority
import domain.model.ActiveState
import domain.model.OnOffState
import velmerex.Scenario
import velmerex.TimeCondition
import plugin.PluginType

/**
 * Bridges wearable-side EventLogger callbacks to AnalyticsLogger; each override forwards
 * its arguments and turns enum types into their label, value or id strings.
 */
class AnalyticsLogListener : EventLogger() {

    override fun calendarDisabledTime(calendarDisabledTimeType: CalendarTimeType) {
        AnalyticsLogger.logCalendarTemporarilyDisabledSetting(calendarDisabledTimeType.label)
    }

    override fun calendarDisabledCancel(calendarDisabledCancelType: CalendarCancelType) {
        AnalyticsLogger.logCancelCalendarTemporarilyDisabled(calendarDisabledCancelType.label)
    }

    override fun demoStatus(demoKindType: DemoKind, demoStatusType: DemoStatus) {
        AnalyticsLogger.logDemoStatus(demoKindType.label, demoStatusType.label)
    }

    override fun reportNotifications(reason: String, notifications: List<Pair<String, Int>>) {
        AnalyticsLogger.logDiscardNotifications(reason, notifications)
    }

    override fun logSession(sessionId: String, priority: SessionPriority, remaining: Int) {
        // The session priority is sent as its label text, not as the enum.
        AnalyticsLogger.logFinishSession(sessionId, priority.label, remaining)
    }

    override fun scenario(isMediaPlaying: ActiveState, scenarioName: String) {
        // Only ActiveState.ACTIVE becomes true; every other state is reported as not playing.
        AnalyticsLogger.logMediaPlayingAfterInterval(isMediaPlaying == ActiveState.ACTIVE, scenarioName)
    }

    override fun statusChange(statusName: String, before: String, after: String) {
        AnalyticsLogger.logMultiPointStatusChanged(statusName, before, after)
    }

    override fun logBatch(id: String, priority: SessionPriority, order: Long, wordCount: Long, sessionId: String, batchId: String, isCancel: Boolean, timeToFinish: Long) {
        AnalyticsLogger.logOsNotificationExecution(id, priority.label, order, wordCount, sessionId, batchId, isCancel, timeToFinish)
    }

    override fun onEnabledChanged(enabled: Boolean) {
        AnalyticsLogger.logConnectionHandover(enabled)
    }

    override fun scenarioPlugin(scenarioKind: ScenarioType, pluginName: PluginType) {
        // The block reason is sent as the scenario's value and the plugin's value, not the enums
        // themselves.
        AnalyticsLogger.logScenarioBlockReason(scenarioKind.value, pluginName.value)
    }

    override fun logTimeCondition(
        name: Scenario,
        timeCondition: TimeCondition,
        appName: MusicApp,
        isRunning: Boolean,
        remarks: String?,
        isDelayed: Boolean,
        isRecurring: Boolean,
    ) {
        // Scenario, TimeCondition and MusicApp are each reduced to their value before sending; a
        // null remarks is passed on as is.
        AnalyticsLogger.logScenarioExecution(name.value, timeCondition.value, appName.value, isRunning, remarks, isDelayed, isRecurring)
    }

    override fun logSettings(isFirst: Boolean, isSecond: Boolean, isThird: Boolean, remarks: String?) {
        AnalyticsLogger.logStartADayExecution(isFirst, isSecond, isThird, remarks)
    }

    override fun logMediaAndCall(isMediaPlaying: ActiveState, isCalling: ActiveState) {
        // Each flag is true only for ActiveState.ACTIVE, so any other state counts as not playing
        // or not calling.
        AnalyticsLogger.logStartToMoveTriggered(isMediaPlaying == ActiveState.ACTIVE, isCalling == ActiveState.ACTIVE)
    }

    override fun logPowerState(enabled: Boolean) {
        // The power-state callback is recorded as the temperature setting.
        AnalyticsLogger.logTemperatureSetting(enabled)
    }

    override fun availableTime(availableTime: AvailableTime, isEnabled: Boolean, remarks: String?) {
        AnalyticsLogger.logTimeSignalExecution(availableTime.label, isEnabled, remarks)
    }

    override fun functionCall(functionName: String) {
        AnalyticsLogger.logUserFunction(functionName)
    }

    override fun wearPosition(isWearLeft: OnOffState, isWearRight: OnOffState, deviceName: String) {
        // Each side is true only when its OnOffState is ON; the device name is forwarded
        // unchanged.
        AnalyticsLogger.logWearStatus(isWearLeft == OnOffState.ON, isWearRight == OnOffState.ON, deviceName)
    }

    override fun logMode(enabled: Boolean) {
        // The mode callback is recorded as the weather setting.
        AnalyticsLogger.logWeatherSetting(enabled)
    }

    companion object {

        fun register() {
            // Installs a fresh listener through setLogger of the wearable AnalyticsLogger; each
            // call passes another new instance.
            app.wearable.log.AnalyticsLogger.setLogger(AnalyticsLogListener())
        }
    }
}
