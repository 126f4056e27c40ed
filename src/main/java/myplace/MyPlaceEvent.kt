/*
 * Names the enter and exit place events and turns each into a trigger ScenarioData tagged with the
 * my-place source.
 */
package myplace

import app.scenario4.EventConstants
import scenario5.ScenarioData

enum class MyPlaceEvent(
    val triggerName: String,
) {
    ON_ENTER("enter_my_place"),
    ON_EXIT("exit_my_place"),
    ;

    fun createTrigger() =
        ScenarioData(
            dataType = ScenarioData.ScenarioDataType.TRIGGER,
            dataSource = EventConstants.MY_PLACE.value,
            value = triggerName,
        )
}
