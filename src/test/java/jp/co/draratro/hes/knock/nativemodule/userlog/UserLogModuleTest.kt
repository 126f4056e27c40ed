/*
 * Tests UserLogModule's reading of the user log and the repository behind it. Booting StartHost
 * opens the log and records the first launch. The logger objects write entries that getAllUserLogs
 * returns as bridge maps with a type and a timestamp. Teardown clears UserLogManager.repository, a
 * shared field, and stops Koin. Answer fails the test on any rejection by throwing AssertionError.
 * call reads the value as soon as the method returns, so methods must resolve synchronously.
 */
package jp.co.draratro.hes.knock.nativemodule.userlog

import app.log.ContentsGeneratorLogger
import app.log.OsNotificationLogger
import app.status.Priority
import app.userlog2.LogType
import app.wearable.log.AvailableTime
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableNativeArray
import datetime2.DateTimeUtils
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import examples.StartHost
import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import userlog.UserLogManager

@RunWith(RobolectricTestRunner::class)
class UserLogModuleTest {
    private class Answer : Promise {
        var value: Any? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String, message: String?) { throw AssertionError(code) }
        override fun reject(code: String, throwable: Throwable?) { throw AssertionError(code, throwable) }
        override fun reject(throwable: Throwable?) { throw AssertionError(throwable) }
    }

    private lateinit var module: UserLogModule

    private fun call(method: (Promise) -> Unit): Any? = Answer().also(method).value

    @Before
    fun setUp() {
        // The app's start opens the user log and records the first launch.
        module = StartHost().apply { boot() }.modules["UserLogModule"] as UserLogModule
    }

    @After
    fun tearDown() {
        UserLogManager.repository = null
        stopKoin()
    }

    @Test
    fun returnsTheEntriesTheAppRecordedAndTheFirstLaunch() {
        // before is taken ahead of logging. Each new entry's timestamp must be at or after it,
        // while the first launch, recorded during setUp, must be at or before it.
        val before = DateTimeUtils.currentTimeMillis()
        ContentsGeneratorLogger.logTimeSignal(AvailableTime.Always, true, null)
        OsNotificationLogger.logExecution("com.example.chat", Priority.PRIORITY_1, 1, 12, 3, 4, false, 900L,
            Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()))

        @Suppress("UNCHECKED_CAST")
        val logs = (call { module.getAllUserLogs(it) } as WritableNativeArray).toArrayList() as List<Map<String, Any>>
        assertEquals(setOf("TIME_SIGNAL", "OS_NOTIFICATION"), logs.map { it["type"] }.toSet())
        // Timestamps cross the bridge as Double values.
        assertTrue(logs.all { (it["timestamp"] as Double) >= before })
        val firstLaunch = call { module.getFirstAppLaunchedTimestamp(it) } as Double
        assertTrue(firstLaunch > 0 && firstLaunch <= before)
    }

    @Test
    fun entriesOlderThanTheCutOffAreDeletedAndTheFirstLaunchIsKept() {
        // Setup's boot is what fills this field, so it is not null here.
        val repository = UserLogManager.repository!!
        repository.recordFirstLaunch()
        val firstLaunch = repository.getFirstLaunchTimestamp()
        repository.insert(LogType.GYM, 1_000L)
        repository.insert(LogType.RUNNING, 2_000L)
        // Three entries are logged at 1000, 2000 and 3000 ms.
        repository.insert(LogType.ON_THE_MOVE, 3_000L)

        // The cut-off removes only the 1000 entry. The entry stamped exactly 2000 stays.
        repository.deleteOlderThan(2_000L)
        // Recording the first launch a second time must not replace the timestamp stored earlier.
        repository.recordFirstLaunch()

        // getLogs lists the newest entry first: ON_THE_MOVE at 3000, then RUNNING at 2000.
        assertEquals(listOf(LogType.ON_THE_MOVE, LogType.RUNNING), repository.getLogs().map { it.type })
        assertEquals(firstLaunch, repository.getFirstLaunchTimestamp())
    }
}
