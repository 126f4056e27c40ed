package velmerex

import app.scenario3.ToggleState

/**
 * Carries only the three shared conditions. It has no app function, so unlike
 * VelmeRexSettings, equality here depends only on field values.
 */
class TimeSignalScenarioSettings(
    override val areaCondition: AreaCondition,
    override val timeCondition: TimeCondition,
    override val scenarioEnabled: ToggleState,
) : ScenarioSettings {
    override fun toString(): String {
        return "DefaultTimeSignalScenarioSettings(areaCondition=$areaCondition, timeCondition=$timeCondition, scenarioEnabled=$scenarioEnabled)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeSignalScenarioSettings) return false

        if (areaCondition != other.areaCondition) return false
        if (timeCondition != other.timeCondition) return false
        return scenarioEnabled == other.scenarioEnabled
    }

    /**
     * Hashes exactly the three fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = areaCondition.hashCode()
        result = 31 * result + timeCondition.hashCode()
        result = 31 * result + scenarioEnabled.hashCode()
        return result
    }
}
