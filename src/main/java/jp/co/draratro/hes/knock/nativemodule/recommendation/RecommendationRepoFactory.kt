/*
 * Supplies the lazy initializer for the recommendation repository by asking a newly created
 * FeatureFlagsFactory for it on each invoke.
 */
package jp.co.draratro.hes.knock.nativemodule.recommendation

import app.config.builder.FeatureFlagsFactory
import recommendation.LastRecommendationResultRepo

internal object RecommendationRepoFactory : Function0<LastRecommendationResultRepo> {
    override fun invoke() =  FeatureFlagsFactory().lastRecommendationResultRepo()
}
