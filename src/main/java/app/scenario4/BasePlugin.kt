/*
 * Base for plugins with start and stop hooks, where generateScenario passes ScenarioData to the
 * BluetoothActionHandler through setListener.
 */
package app.scenario4

import scenario5.BluetoothActionHandler
import scenario5.ScenarioData

abstract class BasePlugin(private val contentsGenerator: BluetoothActionHandler) {

    abstract fun start()
    abstract fun stop()

    protected fun generateScenario(scenarioData: ScenarioData) {
        contentsGenerator.setListener(scenarioData)
    }

}
