package jp.co.draratro.hes.knock.nativemodule.userlog

import android.app.Application
import androidkeystore.AndroidKeyStoreProvider
import app.info.DeviceInfo
import app.log.ContentsGeneratorLogger
import app.log.OsNotificationLogger
import app.status.Priority
import app.storage.EncryptedStorage
import app.storage.StorageAccess
import app.userlog.UserLogStoreProvider
import app.userlog2.LogType
import app.userlog2.UserLogRepositoryImpl
import app.wearable.log.AvailableTime
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeArray
import datetime2.DateTimeUtils
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import userlog.UserLogManager

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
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
        val app = RuntimeEnvironment.getApplication()
        AndroidKeyStoreProvider.install()
        DeviceInfo.load(app)
        StorageAccess.setStorage(EncryptedStorage(app))
        UserLogManager.repository = UserLogRepositoryImpl(UserLogStoreProvider.createStore())
        module = UserLogModule(ReactApplicationContext(app))
    }

    @After
    fun tearDown() {
        UserLogManager.repository = null
    }

    @Test
    fun returnsTheEntriesTheAppRecordedAndTheFirstLaunch() {
        val before = DateTimeUtils.currentTimeMillis()
        UserLogManager.repository?.recordFirstLaunch()
        ContentsGeneratorLogger.logTimeSignal(AvailableTime.Always, true, null)
        OsNotificationLogger.logExecution("com.example.chat", Priority.PRIORITY_1, 1, 12, 3, 4, false, 900L,
            Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()))

        @Suppress("UNCHECKED_CAST")
        val logs = (call { module.getAllUserLogs(it) } as WritableNativeArray).toArrayList() as List<Map<String, Any>>
        assertEquals(setOf("TIME_SIGNAL", "OS_NOTIFICATION"), logs.map { it["type"] }.toSet())
        assertTrue(logs.all { (it["timestamp"] as Double) >= before })
        val firstLaunch = call { module.getFirstAppLaunchedTimestamp(it) } as Double
        assertTrue(firstLaunch >= before)
    }

    @Test
    fun entriesOlderThanTheCutOffAreDeletedAndTheFirstLaunchIsKept() {
        val repository = UserLogManager.repository!!
        repository.recordFirstLaunch()
        val firstLaunch = repository.getFirstLaunchTimestamp()
        repository.insert(LogType.GYM, 1_000L)
        repository.insert(LogType.RUNNING, 2_000L)
        repository.insert(LogType.ON_THE_MOVE, 3_000L)

        repository.deleteOlderThan(2_000L)
        repository.recordFirstLaunch()

        assertEquals(listOf(LogType.ON_THE_MOVE, LogType.RUNNING), repository.getLogs().map { it.type })
        assertEquals(firstLaunch, repository.getFirstLaunchTimestamp())
    }
}
