package jp.co.draratro.hes.knock.nativemodule.activity

import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityStatusModuleTest {
    private val host = StartHost()

    @After
    fun tearDown() {
        host.end()
    }

    @Test
    fun followsTheHeadsetsAccelerometerWhileListening() {
        host.boot()
        host.run("headset-connect")
        // Onboarding links the headset; its A2DP connection then starts the service, which runs the activity engine.
        host.linkHeadsetFromTheApp()
        host.run("a2dp connected A0:B1:C2:D3:E4:F5")
        host.run("clock 1")

        assertEquals(listOf("ActivityStatusModule.startEventListener -> true"), host.run("ActivityStatusModule.startEventListener"))
        assertEquals(listOf("ActivityStatusModule.getCurrentActivity -> \"NONE\""), host.run("ActivityStatusModule.getCurrentActivity"))
        // The event may come while the data is sent or while the clock moves on.
        assertTrue((host.run("headset-sensor walk 6") + host.run("clock 2")).contains("""event activityStatusEvent {"activityStatus":"WALK"}"""))
        assertEquals(listOf("ActivityStatusModule.getCurrentActivity -> \"WALK\""), host.run("ActivityStatusModule.getCurrentActivity"))

        // Once the listener is stopped, changes are no longer emitted; the current activity still follows.
        assertEquals(listOf("ActivityStatusModule.stopEventListener -> true"), host.run("ActivityStatusModule.stopEventListener"))
        assertTrue((host.run("headset-sensor run 6") + host.run("clock 2")).none { it.startsWith("event activityStatusEvent") })
        assertEquals(listOf("ActivityStatusModule.getCurrentActivity -> \"RUN\""), host.run("ActivityStatusModule.getCurrentActivity"))
    }
}
