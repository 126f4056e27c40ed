/*
 * Backs a scenario's settings with persistent storage: currentStatus delegates to a
 * TimeConditionStore, mode to an AreaConditionStore, and playlistType to a boolean stored under
 * the scenario's ScenarioEnabledKey. Nothing is cached, so each read reflects storage at that
 * moment.
 */
package app.scenario2

import app.playlist.ScenarioSettingsBase
import app.scenario3.ToggleState
import app.settings.ScenarioEnabledKey
import app.storage.StorageAccess
import velmerex.AreaCondition
import velmerex.Scenario
import velmerex.TimeCondition

abstract class ScenarioController(private val scenarioId: Scenario) : ScenarioSettingsBase {
  private val timeConditionStore = TimeConditionStore(scenarioId)
  private val areaConditionStore = AreaConditionStore(scenarioId)

  override var currentStatus: TimeCondition
    get() = timeConditionStore.timeCondition
    set(value) { timeConditionStore.timeCondition = value }

  override var mode: AreaCondition
    get() = areaConditionStore.areaCondition
    set(value) {
      areaConditionStore.areaCondition = value
    }

  override var playlistType: ToggleState
    get() {
      // When no ScenarioEnabledKey matches the scenario name, reads return the default
      // scenarioEnabled and writes are dropped. The stored boolean otherwise defaults to that same
      // default's value.
      return ScenarioEnabledKey.fromScenarioName(scenarioId.name)?.let {
        val itrue = StorageAccess.getBoolean(it.keyName, scenarioId.defaultSettings.scenarioEnabled.value)
        when {
          itrue == true -> ToggleState.TRUE
          itrue == false -> ToggleState.FALSE
          else -> scenarioId.defaultSettings.scenarioEnabled
        }
      } ?: run {
        scenarioId.defaultSettings.scenarioEnabled
      }
    }
    set(value) {
      ScenarioEnabledKey.fromScenarioName(scenarioId.name)?.let {
        StorageAccess.putBoolean(it.keyName, value.value)
      }
    }
}
