/*
 * Maps the multipoint on/off choice to a scenario condition whose source is MULTIPOINT_SETTING and
 * whose value is the lowercase label.
 */
package plugin.multipoint

import app.scenario4.EventConstants
import scenario5.ScenarioData

enum class MultiPointSetting(private val label: String) {
    ON("on"),
    OFF("off");

    fun toCondition(): ScenarioData {
        return ScenarioData(
            dataType = ScenarioData.ScenarioDataType.CONDITION,
            dataSource = EventConstants.MULTIPOINT_SETTING.value,
            value = label,
        )
    }
}
