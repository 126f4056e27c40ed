/*
 * Tests that RecommendationModule's getLastRecommendationResult reads the recommendation result
 * stored under a storage key and hands it to the bridge promise as a map. Setup boots a StartHost
 * and takes the module from its registry, and teardown stops Koin. The lastResult helper reads
 * whatever the promise received as soon as the getter returns.
 */
package jp.co.draratro.hes.knock.nativemodule.recommendation

import app.storage.StorageAccess
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import recommendation.RecommendationInteractionResult
import recommendation.RecommendationResultInfo

@RunWith(RobolectricTestRunner::class)
class RecommendationModuleTest {
    private lateinit var module: RecommendationModule

    @Before
    fun setUp() {
        module = StartHost().apply { boot() }.modules["RecommendationModule"] as RecommendationModule
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun lastResult(): Any? {
        // "none" stays if the promise is never settled, so a missing answer fails differently from
        // a resolve with null.
        var answer: Any? = "none"
        // The answer is read straight after this call, so only a promise settled before the call
        // returns is seen.
        module.getLastRecommendationResult(object : Promise {
            override fun resolve(value: Any?) { answer = value }
            override fun reject(code: String, message: String) { answer = "reject" }
            override fun reject(code: String, throwable: Throwable) { answer = "reject" }
            override fun reject(throwable: Throwable) { answer = "reject" }
        })
        return answer
    }

    @Test
    fun returnsTheStoredLastResultOrNull() {
        assertEquals(null, lastResult())
        // The getter reads back the JSON of a RecommendationResultInfo written under this key.
        StorageAccess.putString(
            "recommendation.last.recommend.result.info",
            Json.encodeToString(RecommendationResultInfo("Gym", RecommendationInteractionResult.TIMEOUT)),
        )
        // The stored TIMEOUT value comes back as "TimedOut" in the resolved map, not as the enum's
        // own name.
        assertEquals(mapOf("scenarioName" to "Gym", "result" to "TimedOut"), (lastResult() as ReadableMap).toHashMap())
    }
}
