/*
 * Exercises the notification listener service in two ways. The first test boots the whole app
 * through the scripted host and drives it with text commands. The second posts built
 * StatusBarNotification objects straight to a Robolectric-created service, with an
 * OsNotificationManager listening. The first test checks which apps are spoken, muted and logged,
 * and how a long text is shortened. The second checks that a notification reaches the listener
 * only after the filter's hold, becomes pending, records its app as muted or not, is logged once
 * played and is reported on removal.
 */
package jp.co.draratro.hes.knock.shared.osnotification

import android.app.Application
import android.app.Notification
import android.os.Process
import android.os.UserHandle
import android.service.notification.StatusBarNotification
import androidkeystore.AndroidKeyStoreProvider
import app.ble3.BleConnectionManager
import app.config.builder.commonModule
import app.info.DeviceInfo
import app.notification.OsNotificationRepository
import app.notification.OsNotificationRepositoryImpl
import app.notification2.OsNotificationData
import app.notification2.OsNotificationDataListener
import app.notification2.OsNotificationManager
import app.notification3.DatabaseProvider
import app.storage.EncryptedStorage
import app.storage.StorageAccess
import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AndroidNotificationServiceTest {
    /**
     * Set only by setUp, from the Koin context it starts, so only the test that calls setUp may
     * read it.
     */
    private lateinit var repository: OsNotificationRepository

    /**
     * Builds a posted notification from the package, id, title and text; tag and override group
     * are null, the owner is this process and the post time is now.
     */
    private fun sbn(packageName: String, id: Int, title: String, text: String): StatusBarNotification {
        val notification = Notification.Builder(RuntimeEnvironment.getApplication(), "default")
            .setContentTitle(title)
            .setContentText(text)
            .build()
        return StatusBarNotification(
            packageName, packageName, id, null, Process.myUid(), Process.myPid(), notification,
            UserHandle.getUserHandleForUid(Process.myUid()), null, System.currentTimeMillis(),
        )
    }

    private fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AndroidKeyStoreProvider.install()
        DeviceInfo.load(app)
        StorageAccess.setStorage(EncryptedStorage(app))
        // Binds the repository implementation as a Koin single next to commonModule and keeps that
        // instance to check the recorded apps and logs.
        repository = startKoin {
            modules(commonModule(), module { single<OsNotificationRepository> { OsNotificationRepositoryImpl() } })
        }.koin.get()
    }

    @After
    fun tearDown() {
        // Stops whichever Koin context the test started, setUp's or the host's, so the next test
        // can start one again.
        stopKoin()
    }

    @Test
    fun whileTheServiceRunsNotificationsOfAppsLetThroughAreSpokenAndLoggedAndMutedAppsAreNot() {
        val host = StartHost().apply { boot() }
        host.startServiceWithStoredHeadset()

        // A calendar app is read at once; an app that is not a messaging app is muted from the start.
        host.run("notification com.google.android.calendar Standup | Starts in 5 minutes")
        host.run("notification com.example.game Bonus | Come back")
        // Advances the host clock by 5 so the held notifications are read; "spoken" returns every
        // text spoken so far, so later expected lists keep the earlier lines.
        host.run("clock 5")
        // Only the calendar notification is spoken, as title and text joined by ". "; the game's
        // is not.
        assertEquals(listOf("spoken: Standup. Starts in 5 minutes"), host.run("spoken"))

        // Muted by the user: not read; another app is still read after the first reading.
        host.run("OsNotificationModule.setOsNotificationAppMuted [\"com.google.android.calendar\", true]")
        host.run("notification com.google.android.calendar Lunch | Starts in 1 hour")
        host.run("notification com.microsoft.office.outlook Invoice | Due today")
        host.run("clock 5")
        // The list only grows: Standup stays and just Invoice is added, because the calendar app
        // is now muted.
        assertEquals(
            listOf("spoken: Standup. Starts in 5 minutes", "spoken: Invoice. Due today"),
            host.run("spoken"),
        )
        val logs = host.run("OsNotificationModule.getOsNotificationLogList").single()
        // The regex pulls each notificationTitle value from the returned JSON text. Only read
        // notifications are logged, newest first, so Invoice comes before Standup; the muted Lunch
        // and the game's Bonus are absent.
        assertEquals(listOf("Invoice", "Standup"), Regex("\"notificationTitle\":\"(\\w+)\"").findAll(logs).map { it.groupValues[1] }.toList())

        // A text over the word limit is cut to its sentences within the limit, also where it begins with a symbol.
        host.run("notification com.microsoft.office.outlook Plan | ▶ one two three four five six seven eight nine ten. eleven twelve thirteen fourteen fifteen sixteen seventeen eighteen nineteen twenty twentyone twentytwo.")
        host.run("clock 5")
        // The text has 22 words in two sentences, ten and twelve. Only the first sentence fits the
        // limit, so it is spoken without its full stop and without the leading ▶.
        assertEquals("spoken: Plan. one two three four five six seven eight nine ten", host.run("spoken").last())

        // The service and the link outlive the test (their timers run on): end them, so that the next test starts afresh.
        host.run("a2dp disconnected A0:B1:C2:D3:E4:F5")
        host.run("headset-drop")
        host.run("clock 1")
    }

    @Test
    @Config(application = Application::class)
    fun postedNotificationsOfReadAppsBecomePendingAndMutedAppsAreOnlyRecorded() {
        // Called first, so Koin, the key store, device info and storage are ready before the
        // manager and the service are built.
        setUp()
        val app = RuntimeEnvironment.getApplication()
        val manager = OsNotificationManager(BleConnectionManager(app), DatabaseProvider())
        val posted = mutableListOf<String>()
        val removed = mutableListOf<String>()
        // Each list is touched only under its own lock, both here and in the assertions, since the
        // callbacks may run off the test thread.
        manager.setListener(object : OsNotificationDataListener {
            override fun onNotificationPosted(osNotificationData: OsNotificationData) {
                synchronized(posted) { posted += osNotificationData.contentText }
            }
            override fun onNotificationRemoved(osNotificationData: OsNotificationData) {
                synchronized(removed) { removed += osNotificationData.contentText }
            }
        })
        // Robolectric creates the service and runs onCreate; the test then calls its callbacks
        // directly instead of going through the system.
        val service = Robolectric.buildService(AndroidNotificationService::class.java).create().get()

        val message = sbn("com.whatsapp", 7, "Ann", "See you at six")
        service.onNotificationPosted(message)
        service.onNotificationPosted(sbn("com.example.game", 1, "Bonus", "Come back"))
        // Four real seconds, one more than the hold, so both notifications have passed the filter
        // before the checks.
        Thread.sleep(4000L) // the filter holds each notification for 3 s

        // Only WhatsApp's text reaches the listener; the game's is held back.
        assertEquals(listOf("See you at six"), synchronized(posted) { posted.toList() })
        // single() also asserts that exactly one notification is pending.
        val pending = manager.getAllNotifications().single()
        assertEquals("com.whatsapp" to "Ann", pending.packageName to pending.contentTitle)
        // Both apps are recorded on first sight, WhatsApp as not muted and the game as muted.
        assertEquals(false, repository.getApp("com.whatsapp")?.isMuted)
        assertEquals(true, repository.getApp("com.example.game")?.isMuted)

        // Marking the pending notification as played writes its log entry; the game gets none.
        manager.markPlayCompleted(pending, "Ann")
        assertEquals(listOf("com.whatsapp"), repository.getRecentLogs().map { it.appId })

        // Removing the same StatusBarNotification reports its data to the listener with the same
        // text.
        service.onNotificationRemoved(message)
        assertEquals(listOf("See you at six"), synchronized(removed) { removed.toList() })
    }
}
