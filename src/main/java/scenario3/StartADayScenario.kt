/*
 * Defines the fixed "start_a_day" scenario. It is triggered when the wearToPlayTriggerEvent data
 * source reports "true", has no conditions, and carries a priority-2 notification with a 60-second
 * time to live and a 60-second effective time and no audio action. The companion separately
 * exposes a shared Trigger built from EventConstants and TriggerKind values rather than the
 * literal strings used in build.
 */
package scenario3

import activity.Scenario
import activity.ScenarioConfig
import activity.ScenarioNotification
import activity.Trigger
import app.scenario.ScenarioBuilder
import app.scenario4.EventConstants
import app.trigger.TriggerKind
import scenario.action.AudioAction

class StartADayScenario : ScenarioBuilder {

    override fun build(): Scenario {
        // Builds a new Scenario instance on every call.
        return Scenario(
            scenarioId = "start_a_day",
            scenarioConfig = ScenarioConfig(
                scenarioName = "StartADay",
                requiredAppName = null
            ),
            trigger = Trigger(
                dataSource = "wearToPlayTriggerEvent",
                triggerValue = "true"
            ),
            conditions = emptyList(),
            notification = ScenarioNotification(
                priority = 2,
                timeToLiveMs = 60_000,
                null,
                notificationId = "startADayNotification",
                effectiveTimeMs = 60_000,
                null,
                AudioAction.NoAction
            )
        )
    }

    companion object {
        /**
         * Created once with the companion and returned as the same instance on every call.
         */
        private val wearToPlayTrigger: Trigger = Trigger(
            dataSource = EventConstants.WEAR_TO_PLAY_TRIGGER_EVENT.value,
            triggerValue = TriggerKind.TRUE.value
        )

        fun getWearToPlayTrigger(): Trigger {
            return wearToPlayTrigger
        }
    }
}
