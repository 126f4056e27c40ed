/*
 * Declares the area, time and enabled state that each scenario setting shares.
 */
package velmerex

import app.scenario3.ToggleState

sealed interface ScenarioSettings {
    val areaCondition: AreaCondition
    val timeCondition: TimeCondition
    val scenarioEnabled: ToggleState
}
