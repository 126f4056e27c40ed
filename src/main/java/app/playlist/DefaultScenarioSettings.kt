/*
 * Connects a time-signal scenario item to ScenarioController and stores the same item in a private
 * field.
 */
package app.playlist

import app.scenario2.ScenarioController
import velmerex.TimeSignalScenario

class DefaultScenarioSettings(
    scenarioItem: TimeSignalScenario,
) : ScenarioController(scenarioItem) {
    private val scenarioId = scenarioItem
}
