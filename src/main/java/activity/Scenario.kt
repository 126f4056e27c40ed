/*
 * Groups one scenario's id, config, trigger, conditions and notification into a single record.
 */
package activity

data class Scenario (val scenarioId:String,val scenarioConfig: ScenarioConfig,val trigger: Trigger, val conditions:List<Condition>, val notification: ScenarioNotification)
