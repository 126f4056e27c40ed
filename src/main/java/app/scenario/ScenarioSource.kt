/*
 * A ScenarioBuilder that also exposes a nullable Scenario through getScenario.
 */
package app.scenario

import activity.Scenario

interface ScenarioSource: ScenarioBuilder {
    fun getScenario(): Scenario?
}
