/*
 * Maps an on/off wear state to a CONDITION entry under the WEAR_STATE event.
 */
package headphone.scenario

import app.scenario4.EventConstants
import scenario5.ScenarioData
import scenario5.ScenarioData.ScenarioDataType

enum class WearStateCondition(private val value: String) {
    ON("on"),
    OFF("off");

    fun toCondition() =
        ScenarioData(
            ScenarioDataType.CONDITION, EventConstants.WEAR_STATE.value,
            value
        )
}
