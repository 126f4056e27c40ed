/*
 * Drives the app through StartHost's text commands to check that moving into a saved place fires
 * that place's scenario in the running service. The country, installed package, enabled scenario
 * and running service come first. Then a position about 11 km from the place and a clock tick are
 * recorded, so the later move inside can count as an entry.
 */
package app.geofence

import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyPlaceGeofenceControllerTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun enteringTheGymOfMyPlacesFiresItsScenarioInTheService() {
        val host = StartHost().apply { boot() }
        host.run("UserConfigurationModule.setCountry [\"JP\"]")
        host.run("install com.spotify.music")
        host.run("ScenarioConfigurationModule.setScenarioEnabled [\"Gym\", true]")
        host.startServiceWithStoredHeadset()
        host.run("location 35.1 139.1")
        host.run("""MyPlaceModule.createOrUpdateMyPlace [{"id":"1","displayName":"Gym","latitude":35.0,"longitude":139.0,"radius":100,"placeType":"gym"}]""")
        host.run("clock 1")

        // This point is about 22 m north and 18 m east of the place's centre, so it lies well
        // inside the 100 m radius.
        host.run("location 35.0002 139.0002")
        val events = host.run("clock 5").filter { it.startsWith("event lastScenarioUpdateEvent") }
        // Exactly one scenario update is expected, so an entry that fired twice would fail here.
        assertEquals(1, events.size)
        assertTrue(events.single().contains(""""scenarioName":"Gym","appName":"Spotify""""))
    }
}
