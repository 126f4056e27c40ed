/*
 * Tests UserConfigurationModule's stored user settings (country, offline mode, onboarding
 * completion, work hours and work days) and the work-time check built on them. Setup boots
 * StartHost and takes the module from its registry, and teardown stops Koin. The call helper
 * drains no looper, so every method must settle its promise before returning. single() fails if
 * there is no answer or more than one. A rejection is recorded as "reject" followed by its code.
 */
package jp.co.draratro.hes.knock.nativemodule.userconfig

import com.facebook.react.bridge.Promise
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

@RunWith(RobolectricTestRunner::class)
class UserConfigurationModuleTest {
    private lateinit var module: UserConfigurationModule

    @Before
    fun setUp() {
        module = StartHost().apply { boot() }.modules["UserConfigurationModule"] as UserConfigurationModule
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun call(block: (Promise) -> Unit): Any? {
        val answers = mutableListOf<Any?>()
        block(object : Promise {
            override fun resolve(value: Any?) { answers += value }
            override fun reject(code: String, message: String) { answers += "reject $code" }
            override fun reject(code: String, throwable: Throwable) { answers += "reject $code" }
            override fun reject(throwable: Throwable) { answers += "reject" }
        })
        return answers.single()
    }

    /**
     * All seven day keys are always written: true for the named days and false for the rest, so
     * weekdays() with no names turns every day off.
     */
    private fun weekdays(vararg on: String) = WritableNativeMap().apply {
        listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
            .forEach { putBoolean(it, it in on) }
    }

    @Test
    fun storesTheUserConfigurationAndReadsItBack() {
        // setCountry resolves true on success.
        assertEquals(true, call { module.setCountry("GB", it) })
        assertEquals("GB", call { module.getCountry(it) })
        call { module.setOfflineMode(true, it) }
        assertEquals(true, call { module.getOfflineMode(it) })
        call { module.setOobeComplete(true, it) }
        assertEquals(true, call { module.isOobeCompleted(it) })

        // An end time of 06:15 earlier than the start time of 22:30 is accepted and read back as
        // given.
        call { module.setWorkTimeInfo(22, 30, 6, 15, it) }
        assertEquals(
            mapOf("startTimeHour" to 22, "startTimeMinute" to 30, "endTimeHour" to 6, "endTimeMinute" to 15),
            (call { module.getWorkTimeInfo(it) } as ReadableMap).toHashMap(),
        )

        call { module.setWorkdayInfo(weekdays("Saturday", "Sunday"), it) }
        // Only the days present in the map are written; the others keep their value.
        call { module.setWorkdayInfo(WritableNativeMap().apply { putBoolean("Monday", true) }, it) }
        val days = (call { module.getWorkdayInfo(it) } as ReadableMap).toHashMap()
        // Sorting the true keys makes the check independent of the hash map's order. Monday comes
        // from the second write, and Saturday and Sunday from the first.
        assertEquals(listOf("Monday", "Saturday", "Sunday"), days.filterValues { it == true }.keys.sorted())
        assertEquals(false, call { module.isVoiceDownloadRequired(it) })
    }

    @Test
    fun judgesWorkTimeFromTheStoredDaysAndHours() {
        // Hours from 0:00 to 23:59 on all seven days make the check true at nearly any time the
        // test runs. Clearing every day then makes it false whatever the hour.
        call { module.setWorkTimeInfo(0, 0, 23, 59, it) }
        call { module.setWorkdayInfo(weekdays("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"), it) }
        assertEquals(true, call { module.isWorkTimeAndDay(it) })

        call { module.setWorkdayInfo(weekdays(), it) }
        assertEquals(false, call { module.isWorkTimeAndDay(it) })
    }
}
