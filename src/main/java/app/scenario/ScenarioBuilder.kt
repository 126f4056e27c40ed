package app.scenario

import activity.Scenario

/**
 * Builds the Scenario for one trigger; null when the scenario can't run (for example an unsupported app).
 */
interface ScenarioBuilder {
    fun build(): Scenario?
}
