/*
 * Maps an on/off state to a CONDITION entry under the JUST_AFTER_LONG_MEDIA_PLAYING event.
 */
package headphone.scenario

import app.scenario4.EventConstants
import scenario5.ScenarioData
import scenario5.ScenarioData.ScenarioDataType

enum class LongMediaPlayingCondition(private val value: String) {
    ON("on"),
    OFF("off");

    fun toCondition() = ScenarioData(
        ScenarioDataType.CONDITION,
        EventConstants.JUST_AFTER_LONG_MEDIA_PLAYING.value,
        value
    )
}
