/*
 * Declares how activity types are matched to a saved place and how default settings objects are
 * built for each scenario kind.
 */
package velmerex

import activity.ActivityType
import app.playlist.MusicSettings
import app.playlist.ScenarioSettingsBase

interface ScenarioRepository {
    fun findPlaylistsForPlace(myPlaceId: String): List<ActivityType>
    fun createPlaylistState(scenarioId: TimeSignalScenario): ScenarioSettingsBase
    fun createScenarioState(scenarioId: Scenario): ScenarioSettingsBase
    fun createDefaultScenarioState(scenarioId: MusicPresetScenario): MusicSettings
}
