/*
 * Reads the last recommendation result from StorageAccess as a JSON string and decodes it into
 * RecommendationResultInfo. It returns null when nothing is stored under the key.
 */
package recommendation

import app.log.Logger
import app.storage.StorageAccess
import kotlinx.serialization.json.Json

@Suppress("ClassNaming")
internal class LastRecommendationResultRepoImpl : LastRecommendationResultRepo {
    companion object {
        private const val LAST_RECOMMENDATION_RESULT_INFO = "recommendation.last.recommend.result.info"
    }

    override fun getLastRecommendationResult(): RecommendationResultInfo? {
        val serializedResult = StorageAccess.getString(LAST_RECOMMENDATION_RESULT_INFO, null)
        if (serializedResult != null) {
            Logger.d { "LastRecommendationResultRepoImpl#getLastRecommendationResult: $serializedResult" }
            // kotlinx Json throws if the stored string does not decode as
            // RecommendationResultInfo.
            return Json.decodeFromString<RecommendationResultInfo>(serializedResult)
        }
        return null
    }
}
