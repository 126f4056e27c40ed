/*
 * Checks two notification filters. AccessibilityTargetFilter holds each received notification for
 * a wait, then reports it to a NotificationEventHandler as shown, dismissed or skipped.
 * NotificationPriorityFilter gives each package a notify flag and a Priority. The handler turns
 * every callback into one line in events, and the assertions compare those lines in order. setUp
 * loads device info, installs the keystore provider and sets encrypted storage, then starts Koin
 * with the common module, because the priority filter reads settings through StorageAccess.
 */
package app.notification2

import android.app.Application
import android.content.Context
import android.view.accessibility.AccessibilityManager
import androidkeystore.AndroidKeyStoreProvider
import app.config.SettingKey
import app.config.builder.commonModule
import app.info.DeviceInfo
import app.status.Priority
import app.storage.EncryptedStorage
import app.storage.StorageAccess
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationFilterRulesTest {
    /**
     * Every access is synchronized because callbacks that come after the wait may arrive on a
     * thread other than the test's.
     */
    private val events = mutableListOf<String>()
    private val handler = object : NotificationEventHandler {
        override fun onNotificationShown(data: OsNotificationData) { synchronized(events) { events += "shown ${data.contentText}" } }
        override fun onNotificationDismissed(data: OsNotificationData) { synchronized(events) { events += "dismissed ${data.contentText}" } }
        override fun onNotificationSkipped(data: OsNotificationData, reason: SkipReason) {
            synchronized(events) { events += "skipped ${data.contentText} $reason" }
        }
    }

    /**
     * The first argument joins package, title and text. Two calls with different text therefore
     * differ there, yet still share the package and androidId 1 that decide replacement. A removal
     * rebuilds the same values so that it matches.
     */
    private fun data(
        text: String,
        androidId: Int = 1,
        packageName: String = "com.whatsapp",
        title: String = "Ann",
        isForeground: Boolean = false,
        isGroupSummary: Boolean = false,
        style: OsNotificationStyle? = null,
        messagingPerson: String? = null,
    ) = OsNotificationData(
        "$packageName$title$text", androidId, packageName, "WhatsApp", title, text, null, null,
        1000L, isForeground, isGroupSummary, style, messagingPerson,
    )

    /**
     * Returns a copy taken under the lock, so an assertion never compares a list that is still
     * changing.
     */
    private fun seen(): List<String> = synchronized(events) { events.toList() }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        DeviceInfo.load(app)
        AndroidKeyStoreProvider.install()
        StorageAccess.setStorage(EncryptedStorage(app))
        startKoin { modules(commonModule()) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun targetIsShownAfterTheWaitUnlessRepostedOrRemoved() {
        // Here the wait is 300 ms, well under the 1000 ms sleep below.
        val filter = AccessibilityTargetFilter(handler, 300L)
        filter.onNotificationReceived(data("first"))
        filter.onNotificationReceived(data("second"))          // same package and id: replaces the first
        filter.onNotificationReceived(data("other", androidId = 2))
        filter.onNotificationRemoved(data("other", androidId = 2))
        // Both skips are reported at once, before any wait. The replaced first notification is
        // skipped as SAME_ID, and the one removed while still held is skipped as REMOVED. second
        // is still being held.
        assertEquals(listOf("skipped first SAME_ID", "skipped other REMOVED"), seen())

        // Sleeps more than three times the 300 ms wait, so the held notification has been shown by
        // the time the next line runs.
        Thread.sleep(1000L)
        assertEquals("shown second", seen().last())
        // Removing a notification that was already shown reports dismissed, not skipped.
        filter.onNotificationRemoved(data("second"))
        assertEquals(listOf("skipped first SAME_ID", "skipped other REMOVED", "shown second", "dismissed second"), seen())
    }

    @Test
    fun nonTargetsAreSkippedAtOnceWithTheirReason() {
        val filter = AccessibilityTargetFilter(handler, 300L)
        filter.onNotificationReceived(data("fg", isForeground = true))
        filter.onNotificationReceived(data("sum", isGroupSummary = true))
        // Empty title and empty text give NOT_TARGET. The expected line has two spaces because the
        // text is empty.
        filter.onNotificationReceived(data("", title = ""))
        // A messaging-style notification whose first style value equals messagingPerson is also
        // NOT_TARGET.
        filter.onNotificationReceived(
            data("me", style = OsNotificationStyle.MessagingStyle("Bob", "hi"), messagingPerson = "Bob")
        )
        // The app's own package gets MY_NOTIFICATION rather than NOT_TARGET.
        filter.onNotificationReceived(data("own", packageName = RuntimeEnvironment.getApplication().packageName))
        val accessibility = RuntimeEnvironment.getApplication()
            .getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Touch exploration is switched on only after the earlier cases, so only the last
        // notification is skipped with ACCESSIBILITY_ENABLED.
        shadowOf(accessibility).setTouchExplorationEnabled(true)
        filter.onNotificationReceived(data("talkback"))
        // Every skip here happens synchronously, so no sleep is needed before reading events.
        assertEquals(
            listOf(
                "skipped fg NOT_TARGET", "skipped sum NOT_TARGET", "skipped  NOT_TARGET", "skipped me NOT_TARGET",
                "skipped own MY_NOTIFICATION", "skipped talkback ACCESSIBILITY_ENABLED",
            ),
            seen(),
        )
    }

    @Test
    fun firstSeenAppsGetMutedAndPriorityDefaults() {
        // Messaging apps are read aloud from the start, calendars at the first priority; other apps start muted.
        assertEquals(false, NotificationPriorityFilter.shouldNotify("com.whatsapp"))
        assertEquals(Priority.PRIORITY_3, NotificationPriorityFilter.getPriority("com.whatsapp"))
        assertEquals(Priority.PRIORITY_1, NotificationPriorityFilter.getPriority("com.google.android.calendar"))
        // A package seen for the first time gets shouldNotify true and PRIORITY_3, the same
        // priority the messaging package gets.
        assertEquals(true, NotificationPriorityFilter.shouldNotify("com.example.game"))
        assertEquals(Priority.PRIORITY_3, NotificationPriorityFilter.getPriority("com.example.game"))
        assertEquals(true, NotificationPriorityFilter.shouldNotify("com.example.demo.onthemove"))

        // Setting the demo flag in storage turns the demo package's shouldNotify to false and
        // raises it to PRIORITY_1.
        StorageAccess.putBoolean(SettingKey.OsNotificationDemoEnabled.keyName, true)
        assertEquals(false, NotificationPriorityFilter.shouldNotify("com.example.demo.onthemove"))
        assertEquals(Priority.PRIORITY_1, NotificationPriorityFilter.getPriority("com.example.demo.onthemove"))
    }
}
