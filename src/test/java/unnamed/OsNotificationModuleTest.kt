/*
 * Drives OsNotificationModule, the React Native bridge module taken from the booted host, through
 * its promise-based methods. It checks the answers, the repository's app settings and logs, and
 * the events the module emits. setUp takes the repository from the global Koin context and
 * installs an emitter that records every emit. call runs one module method with a fresh Answer and
 * returns it to read. The first test covers per-app settings and priority-change events; the
 * second covers the log list's seven-day window, order, content and trimming.
 */
package unnamed

import app.notification.OsNotificationRepository
import app.notification2.OsNotificationApp
import app.notification2.OsNotificationLog
import app.status.Priority
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OsNotificationModuleTest {
    /**
     * Keeps the resolved value, or the reject code (a bare throwable's toString). A call that
     * neither resolves nor rejects leaves both null, as the unknown-app lookup shows.
     */
    private class Answer : Promise {
        var value: Any? = null
        var rejected: String? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String, message: String?) { rejected = code }
        override fun reject(code: String, throwable: Throwable?) { rejected = code }
        override fun reject(throwable: Throwable?) { rejected = throwable.toString() }
    }

    /**
     * Every emit in order, as event name and data; the assertions count and index into it.
     */
    private val events = mutableListOf<Pair<String, Any?>>()
    private lateinit var module: OsNotificationModule
    private lateinit var repository: OsNotificationRepository

    /**
     * The answer is read as soon as the call returns.
     */
    private fun call(method: (Promise) -> Unit): Answer = Answer().also(method)

    @Before
    fun setUp() {
        val host = StartHost().apply { boot() }
        // Taken from the global Koin context that the host booted.
        repository = GlobalContext.get().get()
        module = host.modules["OsNotificationModule"] as OsNotificationModule
        // Swaps the JS event emitter for one that records each emit instead of sending it on.
        host.reactContext.setJSModule(
            DeviceEventManagerModule.RCTDeviceEventEmitter::class.java,
            object : DeviceEventManagerModule.RCTDeviceEventEmitter {
                override fun emit(eventName: String, data: Any?) { events += eventName to data }
            },
        )
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun settingsPerAppAreStoredReadBackAndReported() {
        val now = System.currentTimeMillis()
        // Saved straight into the repository, both unmuted at priority 3.
        repository.saveApp(OsNotificationApp("com.whatsapp", "WhatsApp", "/icons/wa.png", false, Priority.PRIORITY_3, now))
        repository.saveApp(OsNotificationApp("com.b", "Bee", null, false, Priority.PRIORITY_3, now))

        val list = call { module.getOsNotificationAppList(it) }.value as WritableNativeArray
        // Bee comes before WhatsApp, the reverse of the order they were saved in.
        assertEquals(listOf("Bee", "WhatsApp"), list.toArrayList().map { (it as Map<*, *>)["appName"] })

        // Registers the subscriber before the changes, so each change below is emitted.
        call { module.registerAppPriorityChangedListener(it) }
        assertEquals(true, call { module.setOsNotificationAppPriority("com.whatsapp", "Priority1", it) }.value)
        // The priority name is matched by exact case, so "priority1" is rejected with this code.
        assertEquals("ERROR_SET_OS_NOTIFICATION_APP_PRIORITY",
            call { module.setOsNotificationAppPriority("com.whatsapp", "priority1", it) }.rejected)
        // Muting also counts as a priority change: it is the second emitted event and is stored as
        // ToMute.
        assertEquals(true, call { module.setOsNotificationAppMuted("com.b", true, it) }.value)

        val wa = (call { module.getOsNotificationApp("com.whatsapp", it) }.value as WritableNativeMap).toHashMap()
        assertEquals("Priority1", wa["priority"])
        // The stored icon path comes back as a file URI.
        assertEquals("file:///icons/wa.png", wa["appIconPath"])
        assertEquals(true, (call { module.getOsNotificationApp("com.b", it) }.value as WritableNativeMap).getBoolean("isMuted"))
        // An unknown app is neither resolved with a value nor rejected.
        val unknown = call { module.getOsNotificationApp("com.unknown", it) }
        assertNull(unknown.rejected)
        assertNull(unknown.value)

        // Each change is stored as the app's event and emitted to the subscriber.
        assertEquals(listOf("onAppPriorityChanged", "onAppPriorityChanged"), events.map { it.first })
        assertEquals("ToPriority1", (events[0].second as WritableNativeMap).getString("changeEvent"))
        val stored = (call { module.getAppPriorityChangedEventList(it) }.value as WritableNativeArray).toArrayList()
            .associate { (it as Map<*, *>)["appId"] to it["changeEvent"] }
        assertEquals(mapOf("com.whatsapp" to "ToPriority1", "com.b" to "ToMute"), stored)
        // Clearing com.b's event leaves only WhatsApp's.
        call { module.clearAppPriorityChangedEvent("com.b", it) }
        assertEquals(1, (call { module.getAppPriorityChangedEventList(it) }.value as WritableNativeArray).toArrayList().size)

        // After unregistering, a further change emits nothing, so the count stays at 2.
        call { module.unregisterAppPriorityChangedListener(it) }
        call { module.setOsNotificationAppPriority("com.whatsapp", "Priority2", it) }
        assertEquals(2, events.size)

        // The host has granted the app's listener notification access.
        assertEquals(true, call { module.isEnabledNotificationListener(it) }.value)
        // The global mute is stored and then read back by isAllOsNotificationMuted.
        call { module.setAllOsNotificationMuted(true, it) }
        assertEquals(true, call { module.isAllOsNotificationMuted(it) }.value)
        // Deletes the apps named in an id array; only WhatsApp remains.
        assertEquals(true, call { module.deleteOsNotificationApp(WritableNativeArray().apply { pushString("com.b") }, it) }.value)
        assertEquals(1, (call { module.getOsNotificationAppList(it) }.value as WritableNativeArray).toArrayList().size)
    }

    @Test
    fun logListHoldsTheLastWeekNewestFirstDecryptedAndTrimmed() {
        val now = System.currentTimeMillis()
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        val day = 24 * 3600 * 1000L
        repository.saveApp(OsNotificationApp("com.whatsapp", "WhatsApp", "/icons/wa.png", false, Priority.PRIORITY_3, now))
        // Logs are inserted at 8 days ago, 2 days ago and now; only the last two fall inside the
        // 7-day window.
        repository.insertLog(OsNotificationLog("com.whatsapp", "WhatsApp", null, "Old", "eight days ago", now - 8 * day))
        repository.insertLog(OsNotificationLog("com.whatsapp", "WhatsApp", null, "Mid", "two days ago", now - 2 * day))
        repository.insertLog(OsNotificationLog("com.whatsapp", "WhatsApp", null, "New", "just now", now))

        // The module returns only the last 7 days, newest first, with the content read back as
        // written.
        val logs = (call { module.getOsNotificationLogList(it) }.value as WritableNativeArray).toArrayList().map { it as Map<*, *> }
        assertEquals(listOf("New", "Mid"), logs.map { it["notificationTitle"] })
        assertEquals("just now", logs[0]["notificationContent"])
        // The entry carries the saved app's icon path as a file URI.
        assertEquals("file:///icons/wa.png", logs[0]["appIconPath"])

        // The cleanup at start: drop entries older than 7 days, then keep the newest N.
        repository.deleteOldLogs(now - 7 * day)
        // deleteOldLogs removes the eight-day entry; trimLogs(1) then drops Mid, the older of the
        // two left, keeping New.
        repository.trimLogs(1)
        val kept = (call { module.getOsNotificationLogList(it) }.value as WritableNativeArray).toArrayList()
        assertEquals(listOf("New"), kept.map { (it as Map<*, *>)["notificationTitle"] })
    }
}
