/*
 * Persists one scenario's AreaCondition as JSON under a key from ScenarioArea.fromVelmeRex. Every
 * get reads storage again; a missing or unparsable value falls back to the scenario's default area
 * condition, and set overwrites the stored string.
 */
package app.scenario2

import app.storage.StorageAccess
import music.scenario.ScenarioArea
import velmerex.AreaCondition
import velmerex.Scenario

class AreaConditionStore(private val scenarioId: Scenario) {

  var areaCondition: AreaCondition
    get() {
      val name = ScenarioArea.fromVelmeRex(scenarioId).keyName
      val string = StorageAccess.getString(name, null)
      return if (string != null) {
        AreaCondition.fromJsonString(string) ?: scenarioId.defaultSettings.areaCondition
      } else {
        scenarioId.defaultSettings.areaCondition
      }
    }
    set(value) {
      val name = ScenarioArea.fromVelmeRex(scenarioId).keyName
      StorageAccess.putString(name, value.toJsonString())
    }
}
