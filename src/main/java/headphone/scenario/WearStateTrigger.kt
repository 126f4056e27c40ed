/*
 * Maps put-in-ear and take-out-of-ear to TRIGGER entries under the WEAR_STATE event, the same
 * event WearStateCondition uses but with a different entry type.
 */
package headphone.scenario

import app.scenario4.EventConstants
import scenario5.ScenarioData
import scenario5.ScenarioData.ScenarioDataType

//wear state
enum class WearStateTrigger(val value: String) {
    PUT_IN_EAR("put_in_ear"),
    TAKE_OUT_OF_EAR("take_out_of_ear");
    fun toTrigger() =
        ScenarioData(
            ScenarioDataType.TRIGGER, EventConstants.WEAR_STATE.value,
            value
        )
}
