package scenario5

import app.config.builder.FeatureFlagsFactory
import app.speech.DateAnnouncer
import app.speech.TimeOfDayGreeting
import calendar.ServiceLocator
import examples.StartHost
import java.util.TimeZone
import localization.LanguageUtils
import localization.TextKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * The scenarios that the service runs, from the start: the settings made as the JavaScript makes them, the headset
 * linked and worn, then the trigger from the headset, the place or the clock.
 */
@RunWith(RobolectricTestRunner::class)
class ScenarioServiceTest {
    private lateinit var host: StartHost
    private val zone = TimeZone.getDefault()

    @After
    fun tearDown() {
        stopKoin()
        TimeZone.setDefault(zone)
    }

    private fun run(vararg lines: String) = lines.flatMap { host.run(it) }

    /** The app started with [settings], Spotify installed, the headset linked, the service running and the headset worn. */
    private fun startService(vararg settings: String) {
        host = StartHost().apply { boot() }
        // The calendar database stays open from one test to the next (calendar.ServiceLocator); a fresh install has
        // no calendar events, which would make the user busy.
        ServiceLocator.service.calendarEventQueries.deleteAll()
        run("headset-connect", "install com.spotify.music", "UserConfigurationModule.setOobeComplete [true]", *settings)
        run("BleConnectModule.startScan [5000]", "clock 1", """BleConnectModule.connect ["A0:B1:C2:D3:E4:F6"]""", "clock 1")
        assertTrue(run("a2dp connected A0:B1:C2:D3:E4:F5").contains("system: started SoundKnockService"))
        run("clock 2", "headset-on", "clock 1")
    }

    private fun lastScenario() = run("ScenarioConfigurationModule.getLastScenario").single()

    @Test
    fun theNextWearStartsWearToPlayAndThenTheBriefingOfTheDay() {
        startService(
            """UserConfigurationModule.setCountry ["JP"]""",
            """ScenarioConfigurationModule.setScenarioEnabled ["WearToPlay", true]""",
            "StartADayModule.setStartADayDateTimeEnabled [true]",
            "StartADayModule.setStartADayWeatherEnabled [true]",
            "weather-forecast 35.68 139.76 21 12 Sunny",
            """StartADayModule.registerLocationInfo [{"latitude":35.681,"longitude":139.767,"locationName":"Tokyo"}]""",
        )
        // The first wear after the setup is let pass.
        run("headset-off", "clock 1", "headset-on", "clock 15")

        assertEquals(listOf("headset: playback command for quick access 0001"), run("headset-playback"))
        assertTrue(lastScenario().contains(""""scenarioName":"WearToPlay","appName":"Spotify""""))
        // Once the music runs, the day's briefing: the greeting, the date and the weather of the registered place.
        val localizer = FeatureFlagsFactory().createLocalizer()
        val spoken = run("spoken").single()
        assertTrue(spoken, spoken.startsWith("spoken: " + TimeOfDayGreeting(localizer).buildGreeting()))
        assertTrue(spoken, spoken.contains(DateAnnouncer(LanguageUtils(), localizer).buildDateSpeech()))
        assertTrue(spoken, spoken.contains("Sunny") && spoken.contains("Tokyo"))
    }

    @Test
    fun theTimeSignalSpeaksTheHour() {
        startService("""ScenarioConfigurationModule.setScenarioEnabled ["TimeSignal", true]""")
        run("time 12:59:56", "clock 10")

        val oneHourPm = FeatureFlagsFactory().createLocalizer().localize(TextKey.TIME_SIGNAL_ONE_HOUR_PM)
        assertEquals(listOf("spoken: $oneHourPm"), run("spoken"))
    }

    @Test
    fun runningStartsPlaybackInTheChosenAppAndRecordsTheHistory() {
        startService(
            """ScenarioConfigurationModule.setScenarioEnabled ["Running", true]""",
            """ScenarioConfigurationModule.setScenarioAppName ["Running", "Spotify"]""",
        )
        run("headset-sensor still 5", "clock 1", "headset-sensor run 10", "clock 3", "headset-sensor run 10", "clock 5")

        assertEquals(listOf("headset: playback command for quick access 0001"), run("headset-playback"))
        assertTrue(lastScenario().contains(""""scenarioName":"Running","appName":"Spotify""""))
    }

    @Test
    fun thePromptOverPlayingMediaIsAnsweredByAHeadsetGesture() {
        startService(
            """ScenarioConfigurationModule.setScenarioEnabled ["OnTheMove", true]""",
            """ScenarioConfigurationModule.enableMediaPlaybackOverride ["OnTheMove", true]""",
        )
        // The headset plays music; the prompt's sounds play 4 s each, the time to answer.
        run("headset-media on", "sound-length 4000", "clock 1")

        run("headset-sensor still 5", "clock 1", "headset-sensor run 10", "clock 5", "headset-gesture yes", "clock 6")
        assertEquals(listOf("headset: playback command for quick access 0001"), run("headset-playback"))
    }

    @Test
    fun aNoGestureCancelsThePromptAndTakesTheUserOfflineForAMinute() {
        startService(
            """ScenarioConfigurationModule.setScenarioEnabled ["OnTheMove", true]""",
            """ScenarioConfigurationModule.enableMediaPlaybackOverride ["OnTheMove", true]""",
        )
        run("headset-media on", "sound-length 4000", "clock 1", "UserStatusModule.startUserStatusListener")

        val answer = run("headset-sensor still 5", "clock 1", "headset-sensor run 10", "clock 5", "headset-gesture no", "clock 6")
        assertEquals(listOf("headset: no playback command"), run("headset-playback"))
        assertEquals("event userStatusEvent {\"userStatus\":\"OFFLINE\"}", answer.last { it.startsWith("event userStatusEvent") })
    }
}
