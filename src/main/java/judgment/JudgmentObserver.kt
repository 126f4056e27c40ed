package judgment

import app.scenario3.ScenarioType
import plugin.PluginType

/**
 * Receives refusal judgments, plus notice that the user status became neutral again.
 */
interface JudgmentObserver {
    fun onRefused(scenario: ScenarioType, pluginType: PluginType)

    fun onStatusChanged()
}
