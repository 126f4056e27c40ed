/*
 * Two-valued half-day condition that toCondition wraps as a CONDITION ScenarioData keyed "ampm".
 */
package datetime

import scenario5.ScenarioData
import scenario5.ScenarioData.ScenarioDataType

enum class AmPm(private val value: String) {
    AM("am"),
    PM("pm");

    fun toCondition(): ScenarioData {
        return ScenarioData(ScenarioDataType.CONDITION, "ampm", value)
    }
}
