/*
 * Wraps the single END state as a TRIGGER entry under the VOICE_PROMPT event.
 */
package headphone.scenario

import app.scenario4.EventConstants
import scenario5.ScenarioData
import scenario5.ScenarioData.ScenarioDataType

enum class VoicePromptTrigger(private val value: String) {
    END("end");

    fun toTrigger() = ScenarioData(ScenarioDataType.TRIGGER,
        EventConstants.VOICE_PROMPT.value,
        value)
}
