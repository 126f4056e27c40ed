/*
 * Persists one scenario's TimeCondition under a key from the imported ScenarioTime type. Each get
 * re-reads storage and parses with TimeCondition.parse, falling back to the scenario default when
 * nothing is stored or parsing yields null; set writes toJsonString.
 */
package app.scenario2

import app.storage.StorageAccess
import music.scenario.TimeCondition as ScenarioTime
import velmerex.Scenario
import velmerex.TimeCondition

class TimeConditionStore(private val scenarioId: Scenario) {

  var timeCondition: TimeCondition
    get(){
      val name = ScenarioTime.fromVelmeRex(scenarioId).keyName
      val string = StorageAccess.getString(name, null)
      return if (string != null) {
        TimeCondition.parse(string) ?: scenarioId.defaultSettings.timeCondition
      } else {
        scenarioId.defaultSettings.timeCondition
      }
    }
    set(value) {
      val name = ScenarioTime.fromVelmeRex(scenarioId).keyName
      StorageAccess.putString(name, value.toJsonString())
    }
}
