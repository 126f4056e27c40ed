/*
 * Names the activity triggers and turns each into TRIGGER ScenarioData under ACTIVITY_ENGINE,
 * carrying its string value.
 */
package plugin2

import app.scenario4.EventConstants
import scenario5.ScenarioData

enum class ActivityTrigger(val value: String) {
    START_TO_MOVE("start_to_move"),
    STOP("stop"),
    IS_RUNNING("running");

    fun toEvent(): ScenarioData {
        return ScenarioData(
            ScenarioData.ScenarioDataType.TRIGGER,
            EventConstants.ACTIVITY_ENGINE.value,
            value
        )
    }
}
