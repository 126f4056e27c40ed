/*
 * Callbacks a ScenarioHistoryStore calls: one for each notify method, plus onHistoryItemChanged
 * when a last scenario is saved.
 */
package scenario.history

import activity.ScenarioConfig
import velmerex.Scenario

interface ScenarioHistoryObserver {

    fun onScenarioNameListChanged(value: List<String>)

    fun onScenarioConfigChanged(config: ScenarioConfig)

    fun onScenarioNameChanged(scenario: Scenario)

    fun onHistoryItemChanged(value: ScenarioHistoryItem)
}
