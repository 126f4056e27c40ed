/*
 * Contract for submitting a recommendation and for attaching to or detaching from mediation.
 */
package recommendation2

interface RecommendationEngine{

    fun recommend(recommendData: RecommendData, recommendResultListener: RecommendResultListener)
    fun detach()
    fun attach()

}
