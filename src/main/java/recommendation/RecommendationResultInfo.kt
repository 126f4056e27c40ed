/*
 * Pairs a scenario name with the user's outcome. It is serializable so that it can be decoded from
 * stored JSON.
 */
package recommendation

import kotlinx.serialization.Serializable

@Serializable
data class RecommendationResultInfo(
    val scenarioName: String,
    val userInteractionResult: RecommendationInteractionResult,
)
