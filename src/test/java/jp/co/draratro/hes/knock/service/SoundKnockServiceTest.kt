/*
 * Tests the life of SoundKnockService. With onboarding done and the headset's A2DP and BLE
 * addresses saved, an A2DP connection starts the service. The service then links to the headset,
 * links again after the headset drops, and stops itself once A2DP is gone and the link is lost.
 * The host's clock commands move time forward so the service's timed work runs.
 */
package jp.co.draratro.hes.knock.service

import app.config.builder.FeatureFlagsFactory
import connection.ConnectionInfo
import examples.StartHost
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SoundKnockServiceTest {
    private val a2dp = "A0:B1:C2:D3:E4:F5"
    private val ble = "A0:B1:C2:D3:E4:F6"

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Reads the single headset-status line and checks that it reports linked=true.
     */
    private fun linked(host: StartHost) = host.run("headset-status").single().contains("linked=true")

    @Test
    fun linksToTheStoredHeadsetRunsTheEngineReconnectsAndStopsWhenA2dpGoes() {
        val host = StartHost().apply { boot() }
        host.run("headset-connect")
        host.run("UserConfigurationModule.setOobeComplete [true]")
        // The saved ConnectionInfo gives the service the headset to link to once it starts.
        FeatureFlagsFactory().createConnectionInfoRepo().save(ConnectionInfo(a2dpAddress = a2dp, bleAddress = ble))

        assertTrue(host.run("a2dp connected $a2dp").contains("system: started SoundKnockService"))
        // One clock step lets the started service bring the link up.
        host.run("clock 1")
        assertTrue(linked(host))
        // The engine asked the headset for its status once the link was up.
        assertTrue(host.run("headset-status").single().let { !it.endsWith("frames=0") })

        host.run("headset-drop")
        host.run("clock 1")
        // One step after the drop, the link is still down.
        assertFalse(linked(host))
        host.run("clock 5")
        // After five more steps the service has linked again.
        assertTrue(linked(host))

        host.run("a2dp disconnected $a2dp")
        host.run("headset-drop")
        // With A2DP gone and the link dropped, the service stops itself on the next clock step.
        assertTrue(host.run("clock 1").contains("system: SoundKnockService stopped itself"))
        assertFalse(SoundKnockService.isRunning())
    }
}
