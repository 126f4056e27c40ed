/*
 * Lists the possible recommendation outcomes, each carrying a string value.
 */
package recommendation

import kotlinx.serialization.Serializable

@Serializable
enum class RecommendationInteractionResult(
    val value: String,
) {
    ACCEPTED("Accepted"),
    DECLINED("Declined"),
    TIMEOUT("TimedOut");
}
