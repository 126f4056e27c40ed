/*
 * Checks that each of the logger module's four methods writes one record at the matching level to
 * every log destination and resolves its promise with true. The test adds a destination to Logger
 * that records level and message pairs, calls each method once and compares both lists in call
 * order.
 */
package jp.co.draratro.hes.knock.nativemodule.logger

import app.log.LogDestination
import app.log.LogLevel
import app.log.LogRecord
import app.log.Logger
import com.facebook.react.bridge.Promise
import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.koin.core.context.stopKoin

@RunWith(RobolectricTestRunner::class)
class LoggerModuleTest {
    /**
     * Level and message of each record the destination received, in order.
     */
    private val written = mutableListOf<Pair<LogLevel?, String?>>()
    /**
     * Every promise settlement, including rejections written as text, so a reject shows up as a
     * mismatch.
     */
    private val resolved = mutableListOf<Any?>()
    private val promise = object : Promise {
        override fun resolve(value: Any?) { resolved += value }
        override fun reject(code: String, message: String) { resolved += "reject $code" }
        override fun reject(code: String, throwable: Throwable) { resolved += "reject $code" }
        override fun reject(throwable: Throwable) { resolved += "reject" }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun writesEachJsLineToTheLogDestinationAtItsLevel() {
        val module = StartHost().apply { boot() }.modules["LoggerModule"] as LoggerModule
        // Added after boot, so only records from the calls below are expected.
        Logger += object : LogDestination() {
            override fun writeMessage(message: String) {}
            override fun writeRecord(record: LogRecord) { written += record.level to record.message }
        }

        module.logInfo("info line", promise)
        module.logDebug("debug line", promise)
        module.logWarn("warn line", promise)
        module.logError("error line", promise)

        assertEquals(
            listOf(
                LogLevel.Info to "info line",
                LogLevel.Debug to "debug line",
                LogLevel.Warning to "warn line",
                LogLevel.Error to "error line",
            ),
            written,
        )
        // Four resolutions of true, one per call.
        assertEquals(listOf<Any?>(true, true, true, true), resolved)
    }
}
