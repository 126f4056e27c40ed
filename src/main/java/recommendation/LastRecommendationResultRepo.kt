/*
 * Declares read access to the last stored recommendation result, or null.
 */
package recommendation

/**
 * 最新のレコメンド結果の永続化を担うリポジトリ。
 */
interface LastRecommendationResultRepo {
    fun getLastRecommendationResult(): RecommendationResultInfo?
}
