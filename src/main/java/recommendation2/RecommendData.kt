/*
 * Holds one recommendation's priority, its spoken text, and the reply spoken after a yes.
 */
package recommendation2

data class RecommendData(
    val recommendPriority: Int,
    val textForTTS: String,
    val yesFeedbackText: String
)
