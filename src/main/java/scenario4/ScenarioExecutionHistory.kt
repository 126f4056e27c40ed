/*
 * Holds a scenario id and an optional last recommendation date, with value equality over both
 * fields.
 */
package scenario4

class ScenarioExecutionHistory(
    val scenarioId: String,
    val lastRecommendationDate: Int?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScenarioExecutionHistory) return false

        if (scenarioId != other.scenarioId) return false
        if (lastRecommendationDate != other.lastRecommendationDate) return false

        return true
    }

    override fun hashCode(): Int {
        var result = scenarioId.hashCode()
        // A null date hashes as 0 and equals only another null date; the fields are combined with
        // the multiplier 31.
        result = 31 * result + (lastRecommendationDate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ScenarioExecutionHistoryData(scenarioId=$scenarioId, lastRecommendationDate=$lastRecommendationDate)"
    }
}
