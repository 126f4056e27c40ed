/*
 * Records the recommendation day and checks whether it is today.
 */
package recommendation

interface RecommendedDateStore {
    fun saveRecommendedDate()
    fun isRecommendedToday(): Boolean
}
