package judgment

import app.log.LogLevel
import app.log.Logger
import app.scenario3.ScenarioType
import app.status.Availability
import app.userstatus.UserStatusManager
import app.userstatus.UserStatusObserver
import app.wearable.log.AnalyticsLogger
import plugin.PluginType

class JudgmentPublisherImpl(private val userStatusManager: UserStatusManager) :
    JudgmentPublisher {

    /**
     * LinkedHashSet calls observers in registration order and ignores a duplicate registration.
     */
    private val observers = LinkedHashSet<JudgmentObserver>()

    private val interruptingScenarios = setOf(
            ScenarioType.MUSIC,
            ScenarioType.OS_NOTIFICATION
    )

    private val judgmentTypes = setOf(
        PluginType.SPEECH_DETECTION,
        PluginType.CALENDAR
    )

    private val refusalStatuses = setOf(
        Availability.DND,
        Availability.OFFLINE
    )

    private val neutralStatuses = setOf(Availability.NEUTRAL)

    // Tells observers when the user status returns to neutral
    private val statusListener = object : UserStatusObserver {
        override fun onStatusChanged(userStatus: Availability) {
            if (neutralStatuses.contains(userStatus)) {
                observers.forEach { it.onStatusChanged() }
            }
        }
    }

    /**
     * Speech detection wins when both plugins report the status; anything else becomes OTHER,
     * which never reaches observers.
     */
    private fun resolveJudgment(status: Availability): PluginType {
        val ideaIds = userStatusManager.getPluginIdsWithStatus(status)

        return when {
            ideaIds.contains(PluginType.SPEECH_DETECTION) ->
                PluginType.SPEECH_DETECTION
            ideaIds.contains(PluginType.CALENDAR) ->
                PluginType.CALENDAR
            else -> PluginType.OTHER
        }
    }

    override fun removeObserver(observer: JudgmentObserver) {
        observers.remove(observer)
        if (observers.isEmpty()) {
            userStatusManager.removeObserver(statusListener)
        }
    }

    override fun notifyRefusal(scenario: ScenarioType, reason : Availability) {
        Logger.log(LogLevel.Debug, "notifyPlayRefusal: failedScenario = $scenario, reason = $reason")

        // Only music and OS notification refusals are reported; other scenarios are dropped
        // silently.
        if (!interruptingScenarios.contains(scenario)) {
            return
        }

        // A reason that no longer matches the current status is stale and is dropped.
        val latestStatus = userStatusManager.getCurrentStatus()
        if (reason != latestStatus) {
            Logger.log(
                LogLevel.Debug,
                "latestStatus did not match. reason = $reason, latestStatus = $latestStatus"
            )
            return
        }

        // Only DND and OFFLINE count as refusals; other statuses notify nobody.
        if (refusalStatuses.contains(reason)) {
            val judgment = resolveJudgment(reason)
            if (judgmentTypes.contains(judgment)) {
                // The analytics event is logged once per refusal, before any observer runs.
                AnalyticsLogger.scenarioPlugin(scenario, judgment)
                observers.forEach {
                    it.onRefused(scenario, judgment)
                }
            }
        }
    }

    override fun addObserver(observer: JudgmentObserver) {
        userStatusManager.addObserver(statusListener)
        observers.add(observer)
    }
}
