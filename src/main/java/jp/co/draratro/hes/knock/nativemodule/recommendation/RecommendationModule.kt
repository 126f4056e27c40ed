/*
 * Exposes the latest recommendation result to React Native JavaScript through a promise. The
 * repository comes from RecommendationRepoFactory and is built on first use, then reused by the
 * module instance.
 */
package jp.co.draratro.hes.knock.nativemodule.recommendation

import app.log.Logger
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

class RecommendationModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * This works because the factory object is a Function0 and can serve as the lazy initializer,
     * so it runs once per module instance, on first access.
     */
    private val lastRecommendationResultRepo by lazy(RecommendationRepoFactory)

    override fun getName(): String {
        return "RecommendationModule"
    }

    /**
     * Send the recommendation response to JS side.
     *
     * Resolves with a map of the latest recommendation result, or null if there is none:
     * {
     *  scenarioName: string,
     *  result: string;
     * }
     */
    @ReactMethod
    fun getLastRecommendationResult(promise: Promise) {
        lastRecommendationResultRepo.getLastRecommendationResult()?.let {
            val result: WritableMap = Arguments.createMap()

            result.putString("scenarioName", it.scenarioName)
            result.putString("result", it.userInteractionResult.value)

            Logger.d { "getLastRecommendationResult: $result" }

            promise.resolve(result)
        } ?: run {
            Logger.d { "getLastRecommendationResult: was null" }
            promise.resolve(null)
        }
    }
}
