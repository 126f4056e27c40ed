/*
 * Exercises AnalyticsModule through its promise-based methods against a local server that receives
 * its uploads. Each call passes a Promise that keeps the resolved value and turns any rejection
 * into a failed assertion. Upload counts are taken before an action, so only what that action sent
 * is read. The server is created lazily in the companion object, and setUp touches it before
 * booting the host so it is running before the app builds its client.
 */
package jp.co.draratro.hes.knock.nativemodule.analytics

import analytics.standin.ActionLogServer
import app.storage.PreferenceKey
import app.storage.StorageAccess
import com.facebook.react.bridge.Promise
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import examples.StartHost
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsModuleTest {
    /**
     * Throwing from reject makes a rejected call fail the test at the call site instead of quietly
     * yielding null.
     */
    private class Answer : Promise {
        var value: Any? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String, message: String?) { throw AssertionError(code) }
        override fun reject(code: String, throwable: Throwable?) { throw AssertionError(code, throwable) }
        override fun reject(throwable: Throwable?) { throw AssertionError(throwable) }
    }

    companion object {
        // The upload URL of R.string.sdp_config_base_url.
        private val server by lazy { ActionLogServer().apply { start(18080) } }
    }

    private lateinit var module: AnalyticsModule

    /**
     * The value is read as soon as method returns, so this only works for methods that resolve
     * synchronously. A method that resolves later yields null.
     */
    private fun call(method: (Promise) -> Unit): Any? = Answer().also(method).value

    /** The logs of the uploads that arrive after the first [seen] ones. */
    private fun logsAfter(seen: Int, timeoutMs: Long = 10_000): List<JSONObject> =
        server.awaitUploads(seen + 1, timeoutMs).drop(seen).flatMap { upload ->
            val logs = JSONObject(upload.body).getJSONArray("logs")
            (0 until logs.length()).map { logs.getJSONObject(it) }
        }

    @Before
    fun setUp() {
        server.getUploads() // starts the server before the app sets up its client
        module = StartHost().apply { boot() }.modules["AnalyticsModule"] as AnalyticsModule
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun logCallsReachTheEndpointAndNoneWhileLoggingIsDisabled() {
        // With no stored preference, the app starts with logging disabled: nothing is sent.
        assertEquals(true, call { module.getDisableLoggingFlag(it) })
        // Counting first lets logsAfter wait for seen + 1 uploads and drop the older ones. With
        // seen 3 it waits for a fourth upload, and if nothing new arrives it returns empty after
        // the timeout.
        var seen = server.getUploads().size
        call { module.logScreenView("Home", "Settings", 1200, it) }
        // The short 1.5 s timeout bounds how long the test waits to show that nothing arrived.
        assertEquals(emptyList<JSONObject>(), logsAfter(seen, timeoutMs = 1_500))

        // disableLogging(false) turns logging on and is stored, as the storage read with default
        // true shows.
        call { module.disableLogging(false, it) }
        assertEquals(false, call { module.getDisableLoggingFlag(it) })
        assertEquals(false, StorageAccess.getBoolean(PreferenceKey.DisableLogging.keyName, true))
        call { module.logUserFunction("openSettings", it) }
        val log = logsAfter(seen).single()
        // Checks the action type id the test expects for a function log, and a localTime formatted
        // as year-month-day hours:minutes:seconds.
        assertEquals(24016, log.getInt("actionTypeId"))
        assertEquals("openSettings", log.getJSONObject("action").getString("functionName"))
        assertTrue(log.getJSONObject("action").getString("localTime").matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        assertEquals("knock-android-YOUR_SDP_KEY_SUFFIX", server.getUploads().last().sinkKey)
        // seen is refreshed, so the next check sees only the agreement log.
        seen = server.getUploads().size
        call { module.logDataUsageAgreement(true, it) }
        assertEquals(listOf(24000), logsAfter(seen).map { it.getInt("actionTypeId") })

        call { module.setUserId("user-42", it) }
        assertEquals("user-42", call { module.getUserId(it) })
    }

    @Test
    fun aRecordThatBreaksItsFieldsIsSentWithItsProblems() {
        call { module.disableLogging(false, it) }
        call { module.setServiceInfoUserId("user-42", it) }
        val seen = server.getUploads().size
        // An empty name breaks the length rule of 1 to 256, yet the record is still sent. The
        // broken rule goes in errorInfo, and the record itself goes under actionLog, carrying the
        // service-info user id set above.
        call { module.logUserFunction("", it) }
        val log = logsAfter(seen).single()
        assertEquals("functionName length 0 is not in 1..256", log.getJSONArray("errorInfo").getString(0))
        val actionLog = log.getJSONObject("actionLog")
        assertEquals(24016, actionLog.getInt("actionTypeId"))
        assertEquals("user-42", actionLog.getJSONObject("serviceInfo").getString("userId"))
    }
}
