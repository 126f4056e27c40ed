/*
 * Serializable scenario settings: a name, an optional required music app and a media playback
 * override flag.
 */
package activity

import app.scenario3.MusicApp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.contentsgenerator.scenario.ScenarioConfig")
data class ScenarioConfig(
    val scenarioName: String,
    val requiredAppName: MusicApp? = null,
    val isMediaPlaybackOverrideEnabled: Boolean = false,
)
