/*
 * Tests StartADayModule: its stored on/off flags, turning a point into an address, whether a
 * weather service exists for the chosen country and locale, and registering a location whose
 * forecast can then be fetched. Each test boots StartHost, whose run commands give the geocoder
 * place names and the weather server forecasts. Teardown stops Koin and restores the default
 * locale and the weather URL system properties. Because answers can come from background work,
 * call polls the promise and drains the main looper until it is settled or ten seconds pass.
 * Forecasts are read directly from the weather repository that FeatureFlagsFactory builds, not
 * through the module.
 */
package jp.co.draratro.hes.knock.nativemodule.startaday

import android.os.Looper
import app.config.builder.FeatureFlagsFactory
import app.weather.ForecastInfo
import app.weather.ForecastTemperature
import app.weather.LocationInfo
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import country.CountrySelector
import examples.StartHost
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import weather.config.WeatherServiceConfig

@RunWith(RobolectricTestRunner::class)
class StartADayModuleTest {

    /**
     * Answer records either the resolved value or a rejection text. settled is volatile because
     * the promise can be settled on another thread while call polls it on the test thread.
     */
    private class Answer : Promise {
        @Volatile var settled = false
        var value: Any? = null
        var rejected: String? = null
        override fun resolve(value: Any?) { this.value = value; settled = true }
        override fun reject(code: String, message: String?) { rejected = "$code $message"; settled = true }
        override fun reject(code: String, throwable: Throwable?) { rejected = "$code $throwable"; settled = true }
        override fun reject(throwable: Throwable?) { rejected = throwable.toString(); settled = true }
    }

    private lateinit var host: StartHost
    private lateinit var module: StartADayModule
    private val defaultLocale = Locale.getDefault()

    private fun call(method: (Promise) -> Unit): Answer {
        val answer = Answer().also(method)
        // After the ten-second deadline the unsettled Answer is returned as it is, so the
        // assertion sees a null value instead of the helper throwing.
        val end = System.currentTimeMillis() + 10_000
        while (!answer.settled && System.currentTimeMillis() < end) {
            // Each round runs the main-looper work, then sleeps 5 ms to give background threads
            // time to post their results.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return answer
    }

    private fun location(latitude: Double, longitude: Double, name: String) = WritableNativeMap().apply {
        putDouble("latitude", latitude)
        putDouble("longitude", longitude)
        putString("locationName", name)
    }

    /**
     * If registration rejects, value stays null and this cast throws, so register is only used
     * where the promise is expected to resolve.
     */
    private fun register(latitude: Double, longitude: Double, name: String) =
        call { module.registerLocationInfo(location(latitude, longitude, name), it) }.value as ReadableMap

    /**
     * runBlocking makes the test wait for the repository's answer.
     */
    private fun forecast(latitude: Double, longitude: Double, name: String): ForecastInfo? = runBlocking {
        FeatureFlagsFactory().weatherRepo().getForecastFor(LocationInfo(latitude, longitude, name))
    }

    /**
     * Both the selected country and the JVM default locale are set, because weather support
     * depends on the pair of them.
     */
    private fun inCountry(country: String, locale: Locale) {
        CountrySelector.setCountry(country)
        Locale.setDefault(locale)
    }

    @Before
    fun setUp() {
        // The host's weather server stands in for both weather services.
        host = StartHost().apply { boot() }
        module = host.modules["StartADayModule"] as StartADayModule
    }

    @After
    fun tearDown() {
        // The default locale and system properties are shared by the whole JVM, so they are reset
        // here or later tests would inherit them.
        stopKoin()
        Locale.setDefault(defaultLocale)
        System.clearProperty(WeatherServiceConfig.SERVER_URL_PROPERTY)
        System.clearProperty(WeatherServiceConfig.NWS_URL_PROPERTY)
    }

    @Test
    fun flagsAreStoredAndReadBack() {
        call { module.setStartADayDateTimeEnabled(false, it) }
        call { module.setStartADayWeatherEnabled(true, it) }
        call { module.setTemperatureReading(false, it) }
        call { module.setWeatherReading(true, it) }
        // Each getter returns what its setter stored, and the last set-and-read pair shows a flag
        // turned off can be turned back on.
        assertEquals(false, call { module.getStartADayDateTimeEnabled(it) }.value)
        assertEquals(true, call { module.getStartADayWeatherEnabled(it) }.value)
        assertEquals(false, call { module.isTemperatureReadingEnabled(it) }.value)
        assertEquals(true, call { module.isWeatherReadingEnabled(it) }.value)
        call { module.setTemperatureReading(true, it) }
        assertEquals(true, call { module.isTemperatureReadingEnabled(it) }.value)
    }

    @Test
    fun addressComesFromTheGeocoder() {
        // No address for the place: null.
        assertEquals(null, call { module.getAddressFromLocation(35.66, 139.75, it) }.value)
        // This command gives the geocoder a name for the same point, so the second lookup returns
        // it.
        host.run("place-name 35.66 139.75 Minato")
        assertEquals("Minato", call { module.getAddressFromLocation(35.66, 139.75, it) }.value)
    }

    @Test
    fun weatherIsSupportedInJapanAndTheUsInTheirLanguages() {
        // Only Japan with a Japanese locale and the US with a US locale are supported. The US with
        // a Japanese locale, and France, are not.
        inCountry("JP", Locale.JAPAN)
        assertEquals(true, call { module.getIsWeatherServiceSupported(it) }.value)
        inCountry("US", Locale.US)
        assertEquals(true, call { module.getIsWeatherServiceSupported(it) }.value)
        inCountry("US", Locale.JAPAN)
        assertEquals(false, call { module.getIsWeatherServiceSupported(it) }.value)
        inCountry("FR", Locale.FRANCE)
        assertEquals(false, call { module.getIsWeatherServiceSupported(it) }.value)
    }

    @Test
    fun locationIsRegisteredAndItsForecastComesFromTheJapaneseService() {
        inCountry("JP", Locale.JAPAN)
        // The host now has a forecast at 35.68,139.76. The registered point 35.681,139.767 is
        // close to it but not the same, and registration still succeeds.
        host.run("weather-forecast 35.68 139.76 21 12 晴れ")
        assertEquals("success", register(35.681, 139.767, "Tokyo").getString("type"))
        val registered = call { module.getLocationInfo(it) }.value as ReadableMap
        assertEquals("Tokyo", registered.getString("locationName"))

        // The two numbers given to the host, 21 and 12, come back as the forecast's temperature.
        assertEquals(ForecastInfo("晴れ", ForecastTemperature(21, 12)), forecast(35.681, 139.767, "Tokyo"))
        // Only the registered location has a forecast
        assertEquals(null, forecast(34.69, 135.50, "Osaka"))
    }

    @Test
    fun theUsServiceGivesTheWeatherWithoutTemperature() {
        inCountry("US", Locale.US)
        // Although the host was given 70 and 55, the forecast from this service carries a null
        // temperature.
        host.run("weather-forecast 40.71 -74.0 70 55 Partly Cloudy")
        assertEquals("success", register(40.712, -74.006, "New York").getString("type"))
        assertEquals(ForecastInfo("Partly Cloudy", null), forecast(40.712, -74.006, "New York"))
        // A service of another country does not use the cached location
        inCountry("JP", Locale.JAPAN)
        // After switching to Japan, the location registered under the US service yields no
        // forecast.
        assertEquals(null, forecast(40.712, -74.006, "New York"))
    }

    @Test
    fun registrationFailuresAreReported() {
        inCountry("JP", Locale.JAPAN)
        // No forecast place near this point: the service does not know it
        val unknown = register(43.06, 141.35, "Sapporo")
        // No forecast was given near Sapporo, so registration resolves with type "failure" rather
        // than rejecting.
        assertEquals("failure", unknown.getString("type"))
        assertEquals("InvalidLocation", unknown.getString("errorReason"))
        // No service in this country
        inCountry("FR", Locale.FRANCE)
        assertEquals("InternalError", register(48.85, 2.35, "Paris").getString("errorReason"))
        // A map without all three keys is rejected
        val missing = WritableNativeMap().apply { putDouble("latitude", 1.0) }
        assertNotNull(call { module.registerLocationInfo(missing, it) }.rejected)
    }
}
