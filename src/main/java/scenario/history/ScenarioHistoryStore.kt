/*
 * Contract for keeping the last run scenario, the executed scenario names and a media playback
 * override counter, and for passing scenario updates on to registered observers.
 */
package scenario.history

import activity.ScenarioConfig
import velmerex.Scenario

interface ScenarioHistoryStore {


    val lastScenario: ScenarioHistoryItem?

    fun getMediaPlaybackOverrideCount(): Int

    fun markScenarioExecuted(scenarioName: String)

    fun incrementMediaPlaybackOverrideCount()

    fun saveLastScenario(item: ScenarioHistoryItem)

    fun addObserver(observer: ScenarioHistoryObserver)

    fun removeObserver(observer: ScenarioHistoryObserver)

    fun notifyScenarioNameList(scenarioNameList: List<String>)

    fun notifyScenarioConfig(scenarioConfig: ScenarioConfig)

    fun notifyScenarioName(velmeRex: Scenario)
}
