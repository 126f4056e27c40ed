/*
 * Tests that UserStatusModule forwards status changes to JavaScript as userStatusEvent events.
 * Each host.run result lists the events emitted since the previous command and then the command's
 * own result. Starting the listener emits UNDEFINED at once, and the stop command later collects
 * the events that arose in between. Starting a demo from DemoModule and toggling the connection
 * repository drives the Bluetooth status plugin.
 */
package jp.co.draratro.hes.knock.nativemodule.userstatus

import android.os.Looper
import app.config.builder.FeatureFlagsFactory
import app.di3.DemoModule
import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserStatusModuleTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun emitsTheStatusThatThePluginsCompute() {
        val host = StartHost().apply { boot() }
        assertEquals(
            listOf("""event userStatusEvent {"userStatus":"UNDEFINED"}""", "UserStatusModule.startUserStatusListener -> true"),
            host.run("UserStatusModule.startUserStatusListener"),
        )

        // The Bluetooth status plugin: OFFLINE while the headset is not connected, NEUTRAL once it is.
        DemoModule.provideHeartDemo().start()
        // The manager computes the status once its 500 ms registration window has closed.
        Thread.sleep(800)
        // Draining the looper lets the computed OFFLINE status be emitted before the connection
        // changes.
        shadowOf(Looper.getMainLooper()).idle()
        // Marking the connection up moves the status to NEUTRAL.
        FeatureFlagsFactory().createConnectionRepo().setConnected(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf(
                """event userStatusEvent {"userStatus":"OFFLINE"}""",
                """event userStatusEvent {"userStatus":"NEUTRAL"}""",
                "UserStatusModule.stopUserStatusListener -> true",
            ),
            host.run("UserStatusModule.stopUserStatusListener"),
        )

        FeatureFlagsFactory().createConnectionRepo().setConnected(false)
        // Once the listener is stopped, a disconnect emits no event, and only the command's result
        // is returned.
        assertEquals(listOf("UserStatusModule.stopUserStatusListener -> true"), host.run("UserStatusModule.stopUserStatusListener"))
    }
}
