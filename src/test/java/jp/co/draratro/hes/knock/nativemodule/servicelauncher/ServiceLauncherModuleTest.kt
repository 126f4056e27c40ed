package jp.co.draratro.hes.knock.nativemodule.servicelauncher

import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceLauncherModuleTest {
    private val host = StartHost()

    @After
    fun tearDown() {
        host.end()
    }

    /** After the onboarding, with the headset found and linked from the app, the app's button starts the service. */
    @Test
    fun launchKnockServiceStartsTheServiceForTheHeadsetConnectedOverA2dp() {
        host.boot()
        host.run("UserConfigurationModule.setOobeComplete [true]")
        host.run("headset-connect")
        host.run("BleConnectModule.startScan [3000]")
        host.run("BleConnectModule.connect [\"A0:B1:C2:D3:E4:F6\"]")
        host.run("clock 1")

        assertEquals(listOf("ServiceLauncherModule.launchKnockService -> true"), host.run("ServiceLauncherModule.launchKnockService"))
        assertTrue(host.run("services").contains("system: started SoundKnockService"))
    }
}
