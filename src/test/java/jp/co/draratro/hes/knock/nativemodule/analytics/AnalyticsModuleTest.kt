package jp.co.draratro.hes.knock.nativemodule.analytics

import android.app.Application
import analytics.standin.ActionLogServer
import androidkeystore.AndroidKeyStoreProvider
import app.analytics.AnalyticsLogger
import app.info.DeviceInfo
import app.storage.EncryptedStorage
import app.storage.PreferenceKey
import app.storage.StorageAccess
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsModuleTest {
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

    private fun call(method: (Promise) -> Unit): Any? = Answer().also(method).value

    /** The logs of the uploads that arrive after the first [seen] ones. */
    private fun logsAfter(seen: Int, timeoutMs: Long = 10_000): List<JSONObject> =
        server.awaitUploads(seen + 1, timeoutMs).drop(seen).flatMap { upload ->
            val logs = JSONObject(upload.body).getJSONArray("logs")
            (0 until logs.length()).map { logs.getJSONObject(it) }
        }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AndroidKeyStoreProvider.install()
        DeviceInfo.load(app)
        StorageAccess.setStorage(EncryptedStorage(app))
        server.getUploads() // starts the server before the client is set up
        AnalyticsLogger.init(app, false)
        module = AnalyticsModule(ReactApplicationContext(app))
    }

    @Test
    fun logCallsReachTheEndpointAndNoneWhileLoggingIsDisabled() {
        var seen = server.getUploads().size
        call { module.logUserFunction("openSettings", it) }
        val log = logsAfter(seen).single()
        assertEquals(24016, log.getInt("actionTypeId"))
        assertEquals("openSettings", log.getJSONObject("action").getString("functionName"))
        assertTrue(log.getJSONObject("action").getString("localTime").matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        assertEquals("knock-android-YOUR_SDP_KEY_SUFFIX", server.getUploads().last().sinkKey)

        call { module.disableLogging(true, it) }
        assertEquals(true, call { module.getDisableLoggingFlag(it) })
        assertEquals(true, StorageAccess.getBoolean(PreferenceKey.DisableLogging.keyName, false))
        seen = server.getUploads().size
        call { module.logScreenView("Home", "Settings", 1200, it) }
        assertEquals(emptyList<JSONObject>(), logsAfter(seen, timeoutMs = 1_500))

        call { module.disableLogging(false, it) }
        assertEquals(false, call { module.getDisableLoggingFlag(it) })
        call { module.logDataUsageAgreement(true, it) }
        val after = logsAfter(seen)
        assertEquals(listOf(24000), after.map { it.getInt("actionTypeId") })

        call { module.setUserId("user-42", it) }
        assertEquals("user-42", call { module.getUserId(it) })
    }

    @Test
    fun aRecordThatBreaksItsFieldsIsSentWithItsProblems() {
        call { module.setServiceInfoUserId("user-42", it) }
        val seen = server.getUploads().size
        call { module.logUserFunction("", it) }
        val log = logsAfter(seen).single()
        assertEquals("functionName length 0 is not in 1..256", log.getJSONArray("errorInfo").getString(0))
        val actionLog = log.getJSONObject("actionLog")
        assertEquals(24016, actionLog.getInt("actionTypeId"))
        assertEquals("user-42", actionLog.getJSONObject("serviceInfo").getString("userId"))
    }
}
