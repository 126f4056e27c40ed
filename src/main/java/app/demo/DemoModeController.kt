/*
 * Turns demo-mode status changes into CONDITION scenario data under the DEMO_MODE event key and
 * passes it to generateScenario. start registers this controller as an observer and sends "off"
 * once. stop unregisters it. Between those two calls, each status change sends "on" for InDemo and
 * "off" for Stopped or Idle.
 */
package app.demo

import app.demomode.DemoModeObserver
import app.demomode.DemoModeRepo
import app.demomode.DemoStatus
import app.log.logd
import app.scenario4.BasePlugin
import app.scenario4.EventConstants
import scenario5.BluetoothActionHandler
import scenario5.ScenarioData
import scenario5.ScenarioData.ScenarioDataType
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DemoModeController(contentsGenerator: BluetoothActionHandler)
    : BasePlugin(contentsGenerator), KoinComponent, DemoModeObserver {
    /**
     * Resolved from Koin on first access, which is the first start or stop call.
     */
    private val demoService: DemoModeRepo by inject()

    override fun stop() {
        demoService.removeObserver(this)
    }

    /**
     * Only new decides the value and old is ignored, so a repeated status sends the same value
     * again.
     */
    override fun onDemoStatusChanged(old: DemoStatus, new: DemoStatus) {
        val scenarioData: ScenarioData
        // Stopped and Idle both map to "off".
        when (new) {
            DemoStatus.Stopped -> {
                scenarioData = ScenarioData(ScenarioDataType.CONDITION, EventConstants.DEMO_MODE.value, "off")
            }
            is DemoStatus.InDemo -> {
                scenarioData = ScenarioData(ScenarioDataType.CONDITION, EventConstants.DEMO_MODE.value, "on")
            }
            DemoStatus.Idle -> {
                scenarioData = ScenarioData(ScenarioDataType.CONDITION, EventConstants.DEMO_MODE.value, "off")
            }
        }
        logd { "sendScenarioData: $scenarioData" }
        generateScenario(scenarioData)
    }

    override fun start() {
        demoService.addObserver(this)
        // Sends "off" on start regardless of the last status reported.
        val scenarioData = ScenarioData(ScenarioDataType.CONDITION, EventConstants.DEMO_MODE.value, "off")
        generateScenario(scenarioData)
    }

}
