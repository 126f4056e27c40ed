/*
 * Maps a trigger to a new scenario builder by comparing it with each scenario's default trigger in
 * order. The first equal branch wins, and an unmatched trigger gives null.
 */
package app.scenario

import activity.Trigger
import scenario2.GymScenario
import scenario2.OnTheMoveScenario
import scenario2.RunningScenario
import scenario2.WearToPlayScenario
import scenario3.StartADayScenario
import timesignal.scenario.TimeSignalScenario

class ScenarioFactory {
    fun createScenario(trigger: Trigger) : ScenarioBuilder? {
        return when (trigger) {
            WearToPlayScenario.getDefaultTrigger() -> WearToPlayScenario()
            OnTheMoveScenario.getDefaultTrigger() -> OnTheMoveScenario()
            StartADayScenario.getWearToPlayTrigger() -> StartADayScenario()
            RunningScenario.defaultTrigger -> RunningScenario()
            GymScenario.defaultTrigger -> GymScenario()
            in TimeSignalScenario.triggers -> TimeSignalScenario(trigger)
            else -> null
        }
    }
}
