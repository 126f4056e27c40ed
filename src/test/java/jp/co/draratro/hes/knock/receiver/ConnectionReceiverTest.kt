/*
 * Tests the receiver that reacts to A2DP connections: a connection starts SoundKnockService only
 * after onboarding is marked complete through UserConfigurationModule. Each host.run result lists
 * the system events its command caused, so the assertions compare the exact effects.
 * SoundKnockService.isRunning confirms the state of the service.
 */
package jp.co.draratro.hes.knock.receiver

import examples.StartHost
import jp.co.draratro.hes.knock.service.SoundKnockService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionReceiverTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theHeadsetStartsTheServiceOnItsA2dpConnectionOnceOnboardingIsDone() {
        val host = StartHost().apply { boot() }
        // The headset is connected to the host before any A2DP broadcast is sent.
        host.run("headset-connect")

        // Before the onboarding is complete, the connection starts nothing.
        assertEquals(listOf("system: A2DP connected A0:B1:C2:D3:E4:F5"), host.run("a2dp connected A0:B1:C2:D3:E4:F5"))
        // Marks onboarding as complete through the module, the way JavaScript would. The command's
        // argument list is given in brackets.
        host.run("UserConfigurationModule.setOobeComplete [true]")
        assertEquals(
            listOf("system: A2DP connected A0:B1:C2:D3:E4:F5", "system: started SoundKnockService"),
            host.run("a2dp connected A0:B1:C2:D3:E4:F5"),
        )
        // The service started by the second connection is still running after the command returns.
        assertTrue(SoundKnockService.isRunning())

        // With no headset stored, the service ends when A2DP goes.
        assertEquals(
            listOf("system: A2DP disconnected A0:B1:C2:D3:E4:F5", "system: SoundKnockService stopped itself"),
            host.run("a2dp disconnected A0:B1:C2:D3:E4:F5"),
        )
        assertFalse(SoundKnockService.isRunning())
    }
}
