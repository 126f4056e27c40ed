/*
 * Two-valued work time condition; toCondition wraps its value string as a CONDITION ScenarioData
 * keyed "worktime".
 */
package datetime

import scenario5.ScenarioData
import scenario5.ScenarioData.ScenarioDataType

enum class WorkTimeType(private val value: String) {
    WorkTime("worktime"),
    NotWorkTime("not_worktime");

    fun toCondition(): ScenarioData {
        return ScenarioData(ScenarioDataType.CONDITION, "worktime", value)
    }
}
