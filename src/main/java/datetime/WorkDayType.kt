/*
 * Two-valued workday condition; toCondition wraps its value string as a CONDITION ScenarioData
 * under the WORKDAY event key.
 */
package datetime

import app.scenario4.EventConstants
import scenario5.ScenarioData
import scenario5.ScenarioData.ScenarioDataType

enum class WorkDayType(private val value: String) {
    WorkDay("workday"),
    NotWorkDay("not_workday");

    fun toCondition(): ScenarioData {
        return ScenarioData(ScenarioDataType.CONDITION, EventConstants.WORKDAY.value, value)
    }
}
