/*
 * Checks the multipoint module against the headset's multipoint status in a StartHost. With only
 * the headset connected, support is unknown (null). After the app links the headset and A2DP
 * connects, the module reports support, sensor occupancy with a matching event on each change,
 * multipoint enabled and a handover answered both by the promise and by an event. Each headset
 * change is followed by a clock tick, and the outputs of both commands are searched together.
 */
package jp.co.draratro.hes.knock.nativemodule.multipoint

import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiPointModuleTest {
    private val host = StartHost()

    @After
    fun tearDown() {
        host.end()
    }

    @Test
    fun answersFromTheHeadsetsMultipointStatusAndSendsTheHandover() {
        host.boot()
        host.run("headset-connect")
        // Before linking there is no multipoint state, so support is null rather than false.
        assertEquals(listOf("MultiPointModule.isMultipointSupported -> null"), host.run("MultiPointModule.isMultipointSupported"))

        // Onboarding links the headset; its A2DP connection then starts the service, which starts the multipoint state.
        host.linkHeadsetFromTheApp()
        host.run("a2dp connected A0:B1:C2:D3:E4:F5")
        host.run("clock 1")
        assertEquals(listOf("MultiPointModule.isMultipointSupported -> true"), host.run("MultiPointModule.isMultipointSupported"))
        assertEquals(listOf("MultiPointModule.isSensorOccupiedByOtherDevice -> false"), host.run("MultiPointModule.isSensorOccupiedByOtherDevice"))

        // The event may come from the command or from the clock tick, so both outputs are joined
        // before the search.
        assertTrue((host.run("headset-occupied yes") + host.run("clock 1")).contains("event sensorOccupiedByOtherDeviceEvent true"))
        assertEquals(listOf("MultiPointModule.isSensorOccupiedByOtherDevice -> true"), host.run("MultiPointModule.isSensorOccupiedByOtherDevice"))
        assertEquals(listOf("MultiPointModule.isMultipointEnabled -> true"), host.run("MultiPointModule.isMultipointEnabled"))

        // The headset answers the handover request with its result.
        val handover = host.run("MultiPointModule.requestConnectionHandover") + host.run("clock 1")
        assertTrue(handover.contains("MultiPointModule.requestConnectionHandover -> true"))
        assertTrue(handover.contains("event connectionHandoverResponse true"))

        // Clearing the occupancy emits false and the query follows it.
        assertTrue((host.run("headset-occupied no") + host.run("clock 1")).contains("event sensorOccupiedByOtherDeviceEvent false"))
        assertEquals(listOf("MultiPointModule.isSensorOccupiedByOtherDevice -> false"), host.run("MultiPointModule.isSensorOccupiedByOtherDevice"))
    }
}
