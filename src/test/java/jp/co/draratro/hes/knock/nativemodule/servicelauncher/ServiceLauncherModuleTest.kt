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
        host.run("headset-connect")
        host.linkHeadsetFromTheApp()

        assertEquals(listOf("ServiceLauncherModule.launchKnockService -> true"), host.run("ServiceLauncherModule.launchKnockService"))
        assertTrue(host.run("services").contains("system: started SoundKnockService"))
    }
}
