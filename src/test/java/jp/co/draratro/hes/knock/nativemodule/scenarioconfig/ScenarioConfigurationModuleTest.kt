/*
 * Tests ScenarioConfigurationModule, which keeps settings per scenario: app name, enabled flag,
 * time and area conditions, play settings and media playback override. Setup boots StartHost and
 * takes the module from its registry, and teardown stops Koin. Every module method goes through
 * call, which runs the method, drains the Robolectric main looper so the coroutines posted there
 * finish, and requires exactly one answer. Rejections are recorded as the string "reject", so the
 * tests can compare them with assertEquals like any resolved value.
 */
package jp.co.draratro.hes.knock.nativemodule.scenarioconfig

import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScenarioConfigurationModuleTest {
    private lateinit var module: ScenarioConfigurationModule

    @Before
    fun setUp() {
        module = StartHost().apply { boot() }.modules["ScenarioConfigurationModule"] as ScenarioConfigurationModule
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    // Each method answers from a coroutine on the main looper.
    private fun call(block: (Promise) -> Unit): Any? {
        // A list rather than a single variable lets single() fail both when nothing answered and
        // when the promise was settled more than once.
        val answers = mutableListOf<Any?>()
        block(object : Promise {
            override fun resolve(value: Any?) { answers += value }
            override fun reject(code: String, message: String) { answers += "reject" }
            override fun reject(code: String, throwable: Throwable) { answers += "reject" }
            override fun reject(throwable: Throwable) { answers += "reject" }
        })
        // Without draining the main looper the posted work would not have run, the list would
        // still be empty and single() would throw.
        shadowOf(Looper.getMainLooper()).idle()
        return answers.single()
    }

    /**
     * Builds a map of string entries, the form in which the condition setters receive their
     * arguments from JavaScript.
     */
    private fun map(vararg entries: Pair<String, String>) = WritableNativeMap().apply {
        entries.forEach { (key, value) -> putString(key, value) }
    }

    @Test
    fun storesEachSettingPerScenarioAndReadsItBack() {
        // Before anything is written the getters return defaults, and these differ by scenario.
        assertEquals("Spotify", call { module.getDefaultAppName("Gym", it) })
        assertEquals(false, call { module.getDefaultEnabled("Gym", it) })
        assertEquals("Always", call { module.getDefaultAvailableTime("Running", it) })

        // Writing to two scenarios checks that each keeps its own value and one write does not
        // overwrite the other.
        call { module.setScenarioAppName("Gym", "Endel", it) }
        call { module.setScenarioAppName("Running", "QQMusic", it) }
        assertEquals("Endel", call { module.getScenarioAppName("Gym", it) })
        assertEquals("QQMusic", call { module.getScenarioAppName("Running", it) })

        call { module.setScenarioEnabled("Gym", true, it) }
        assertEquals(true, call { module.getScenarioEnabled("Gym", it) })
        // Running was never enabled, so it still reads false after Gym is set to true.
        assertEquals(false, call { module.getScenarioEnabled("Running", it) })

        call { module.setScenarioTimeCondition("Running", map("type" to "workTime"), it) }
        assertEquals(mapOf("type" to "workTime"), (call { module.getScenarioTimeCondition("Running", it) } as ReadableMap).toHashMap())
        // Gym has no stored time condition, so its getter returns a map with type "always".
        assertEquals(mapOf("type" to "always"), (call { module.getScenarioTimeCondition("Gym", it) } as ReadableMap).toHashMap())

        call { module.setScenarioAreaCondition("Gym", map("type" to "inside", "myPlaceId" to "place-1"), it) }
        assertEquals(
            mapOf("type" to "inside", "myPlaceId" to "place-1"),
            (call { module.getScenarioAreaCondition("Gym", it) } as ReadableMap).toHashMap(),
        )
        // The lookup finds scenarios whose area condition carries this myPlaceId, and only Gym was
        // given place-1.
        assertEquals(listOf("Gym"), (call { module.getScenariosWithAreaConditionUsing("place-1", it) } as ReadableArray).toArrayList())

        // A play setting is keyed by scenario and app together: setting "Focus" for Gym leaves
        // Running with the default "Recommendation" for the same app.
        assertEquals("Recommendation", call { module.getPlaySetting("Gym", "Endel", it) })
        call { module.setPlaySetting("Gym", "Endel", "Focus", it) }
        assertEquals("Focus", call { module.getPlaySetting("Gym", "Endel", it) })
        assertEquals("Recommendation", call { module.getPlaySetting("Running", "Endel", it) })

        // The override defaults to off for OnTheMove and on for Gym, and each toggle changes only
        // its own scenario.
        assertEquals(false, call { module.isMediaPlaybackOverrideEnabled("OnTheMove", it) })
        assertEquals(true, call { module.isMediaPlaybackOverrideEnabled("Gym", it) })
        call { module.enableMediaPlaybackOverride("OnTheMove", true, it) }
        call { module.enableMediaPlaybackOverride("Gym", false, it) }
        assertEquals(true, call { module.isMediaPlaybackOverrideEnabled("OnTheMove", it) })
        assertEquals(false, call { module.isMediaPlaybackOverrideEnabled("Gym", it) })
    }

    @Test
    fun anUnknownScenarioNameIsRejectedButAnAreaWriteResolves() {
        assertEquals("reject", call { module.getScenarioEnabled("Unknown", it) })
        // TimeSignal is rejected by getScenarioAppName just as an unknown name is.
        assertEquals("reject", call { module.getScenarioAppName("TimeSignal", it) })
        assertEquals("reject", call { module.setScenarioTimeCondition("Unknown", map("type" to "always"), it) })
        // The area setter builds its exception without throwing it.
        assertEquals(true, call { module.setScenarioAreaCondition("Unknown", map("type" to "always"), it) })
        // With no scenario recorded, getLastScenario resolves null instead of rejecting.
        assertEquals(null, call { module.getLastScenario(it) })
    }
}
