/*
 * Maps an on/off state to a CONDITION entry under the MEDIA_PLAYING event, carrying "on" or "off".
 */
package headphone.scenario

import app.scenario4.EventConstants
import scenario5.ScenarioData
import scenario5.ScenarioData.ScenarioDataType

enum class MediaPlayingCondition(private val value: String) {
    ON("on"),
    OFF("off");

    fun toCondition() = ScenarioData(
        ScenarioDataType.CONDITION,
        EventConstants.MEDIA_PLAYING.value,
        value
    )
}
