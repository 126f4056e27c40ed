/*
 * Maps a stored scenario name to its current Scenario. The three old preset labels go to their
 * MusicPresetScenario, and TimeSignalScenario matches by its own name. Anything else is logged and
 * gives null, so callers can skip it.
 */
package migration

import app.log.Logger
import velmerex.MusicPresetScenario
import velmerex.Scenario
import velmerex.TimeSignalScenario

class ScenarioMapper {
    // scenarioName から対応する Scenario を探して返す
    fun toScenario(scenarioName: String): Scenario? =
        when (scenarioName) {
            ScenarioName.WEAR_TO_PLAY.label -> MusicPresetScenario.WearToPlayPreset
            ScenarioName.ON_THE_MOVE.label -> MusicPresetScenario.OnTheMovePreset
            ScenarioName.RUNNING.label -> MusicPresetScenario.RunningPreset
            TimeSignalScenario.name -> TimeSignalScenario
            else -> {
                Logger.error("Invalid value: scenarioName = $scenarioName")
                null
            }
        }
}
