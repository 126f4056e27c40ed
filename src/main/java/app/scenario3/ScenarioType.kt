/*
 * Classifies a scenario name into a ScenarioType for the shown lookups.
 */
package app.scenario3

import velmerex.MusicPresetScenario
import velmerex.Scenario

enum class ScenarioType(val value: String) {
    /**
     * MusicPresetScenario に該当するシナリオ
     */
    MUSIC("MUSIC"),

    /**
     * ScenarioName に含まれるシナリオ
     */
    TIME_SIGNAL("TIME_SIGNAL"),

    /**
     * OSからの通知のシナリオ
     */
    OS_NOTIFICATION("OS_NOTIFICATION"),

    /**
     * 上記の分類に該当しない Scenario
     */
    OTHER("OTHER");


    companion object {
        /**
         * scenarioName に対応する ScenarioType を返す
         */
        fun fromScenarioName(scenarioName: String): ScenarioType {
            // Checks run in order: a MusicPresetScenario found by name wins as MUSIC, then a
            // ScenarioName value gives TIME_SIGNAL, and anything else is OTHER.
            val search = Scenario.findByName(scenarioName)
            if (search is MusicPresetScenario) {
                return MUSIC
            }
            if (ScenarioName.containsValue(scenarioName)) {
                return TIME_SIGNAL
            }

            return OTHER
        }
    }
}
