/*
 * Checks through StartHost that the user status goes from NEUTRAL to DND once an event of a
 * registered calendar is under way. The service starts and one clock tick passes before the status
 * listener starts, and the listener emits the current status at once. Then a calendar account is
 * added, registered by id 1, and given an event that is already running.
 */
package calendar2

import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarEventMonitorTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun inTheServiceTheUserIsBusyWhileAnEventOfTheRegisteredCalendarRuns() {
        val host = StartHost().apply { boot() }
        host.startServiceWithStoredHeadset()
        host.run("clock 1")
        assertEquals(
            listOf("""event userStatusEvent {"userStatus":"NEUTRAL"}""", "UserStatusModule.startUserStatusListener -> true"),
            host.run("UserStatusModule.startUserStatusListener"),
        )

        host.run("calendar-add work@example.com primary")
        host.run("CalendarModule.registerCalendarAccount [\"1\"]")
        // An event that began five minutes ago: the calendar provider tells the app, which copies it.
        host.run("calendar-event 1 -5 30")
        // Only event lines are compared, so other output from the seven ticks does not matter.
        // Exactly one status change is expected.
        assertEquals(listOf("""event userStatusEvent {"userStatus":"DND"}"""), host.run("clock 7").filter { it.startsWith("event") })
    }
}
