/*
 * Turns app and scenario name strings into enum constants, logging and returning null for unknown
 * names.
 */
package app.scenario3

import app.log.Logger

object ScenarioRegistry {

    /**
     * アプリ情報から定数を取得する
     */
    fun findApp(appName: String): MusicApp? {
        val app = MusicApp.fromValue(appName)
        val error = app == null
        if (error) Logger.d { "$appName is invalid" }
        return app
    }

    /**
     * シナリオ情報から定数を取得する
     */
    fun findScenario(scenarioName: String): ScenarioName? {
        // Only the two exact values match; any other string reaches the run block, which logs it
        // and returns null.
        return when (scenarioName) {
            ScenarioName.TIME_SIGNAL.value -> ScenarioName.TIME_SIGNAL
            ScenarioName.START_A_DAY.value -> ScenarioName.START_A_DAY
            else -> null
        } ?: run {
            Logger.d {
                "scenarioName=$scenarioName is invalid."
            }
            return null
        }
    }
}
