/*
 * Lists trigger values for the wear-to-play event; each converts to a trigger ScenarioData
 * carrying its string value.
 */
package app.trigger

import app.scenario4.EventConstants
import scenario5.ScenarioData

/**
 * Values sent with the wear-to-play trigger event.
 */
enum class TriggerKind(val value: String) {

    TRUE("true");

    fun toRuleEvent(): ScenarioData = ScenarioData(dataType = ScenarioData.ScenarioDataType.TRIGGER,
        dataSource = EventConstants.WEAR_TO_PLAY_TRIGGER_EVENT.value,
        value = value)
}
