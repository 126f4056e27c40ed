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
        return Scenario(
            scenarioName = "start_a_day",
            scenarioConfig = ScenarioConfig(
                name = "StartADay",
                trigger = null
            ),
            trigger = Trigger(
                EVENT_NAME = "wearToPlayTriggerEvent",
                EXPECTED_VALUE = "true"
            ),
            playlist = emptyList(),
            notification = ScenarioNotification(
                initialDelay = 2,
                maxIntervalMs = 60_000,
                null,
                notificationText = "startADayNotification",
                lastTriggeredAtMs = 60_000,
                null,
                AudioAction.Default
            )
        )
    }

    companion object {
        /**
         * Built once; every getWearToPlayTrigger call returns this same instance.
         */
        private val wearToPlayTrigger: Trigger = Trigger(
            EVENT_NAME = EventConstants.WEAR_TO_PLAY_TRIGGER_EVENT.value,
            EXPECTED_VALUE = TriggerKind.TRUE.value
        )

        fun getWearToPlayTrigger(): Trigger {
            return wearToPlayTrigger
        }
    }
}
