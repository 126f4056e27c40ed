/*
 * Tests MyPlaceModule over a real place repository and a MyPlaceGeofenceController, both
 * registered in Koin, with Robolectric's location manager moving the device. setUp prepares
 * storage, sets the country, grants fine and background location, drops stray geofence receivers,
 * then creates the controller, starts Koin, builds the module and starts the controller.
 * createOrUpdate turns each result into null for success or the error reason, which lets the tests
 * check the place rules in one line. tearDown stops the controller before Koin.
 */
package jp.co.draratro.hes.knock.nativemodule.myplace

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidkeystore.AndroidKeyStoreProvider
import app.geofence.MyPlaceGeofenceController
import app.info.DeviceInfo
import app.myplace.MyPlaceRepository
import app.myplace.MyPlaceRepositoryImpl
import app.storage.EncryptedStorage
import app.storage.StorageAccess
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import country.CountrySelector
import jp.co.draratro.hes.knock.receiver.GeofenceBroadcastReceiver
import myplace.MyPlaceMonitor
import myplace2.MyPlaceController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import scenario5.BluetoothActionHandler
import scenario5.ScenarioData

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyPlaceModuleTest {
    /**
     * Keeps the resolved value, or a rejection as text; tests read it right after the call.
     */
    private class Answer : Promise {
        var value: Any? = null
        var rejected: String? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String, message: String?) { rejected = "$code $message" }
        override fun reject(code: String, throwable: Throwable?) { rejected = "$code $throwable" }
        override fun reject(throwable: Throwable?) { rejected = throwable.toString() }
    }

    private lateinit var app: Application
    private lateinit var module: MyPlaceModule
    private lateinit var controller: MyPlaceGeofenceController
    /**
     * Each ScenarioData the monitor hands to the fake handler, in order.
     */
    private val scenarioData = mutableListOf<ScenarioData>()

    private fun call(method: (Promise) -> Unit): Answer = Answer().also(method)

    /**
     * Builds a place argument with a fixed 100 m radius; the default point and type are used
     * unless a test overrides them.
     */
    private fun place(id: String, name: String, type: String = "gym", latitude: Double = 35.0, longitude: Double = 139.0) =
        WritableNativeMap().apply {
            putString("id", id)
            putString("displayName", name)
            putDouble("latitude", latitude)
            putDouble("longitude", longitude)
            putDouble("radius", 100.0)
            putString("placeType", type)
        }

    /**
     * Returns null when the result's type is "success", otherwise its errorReason; a rejected
     * promise leaves `value` null, so the cast fails the test.
     */
    private fun createOrUpdate(map: ReadableMap): String? {
        val result = call { module.createOrUpdateMyPlace(map, it) }.value as ReadableMap
        return if (result.getString("type") == "success") null else result.getString("errorReason")
    }

    /**
     * Simulates a GPS fix with 5 m accuracy at the current time, then idles the main looper so
     * geofence broadcasts reach the receiver before the asserts.
     */
    private fun moveTo(latitude: Double, longitude: Double) {
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 5f
            time = System.currentTimeMillis()
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        AndroidKeyStoreProvider.install()
        DeviceInfo.load(app)
        StorageAccess.setStorage(EncryptedStorage(app))
        // Sets the country before the repository and controller are created.
        CountrySelector.setCountry("JP")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // Robolectric hands an explicit broadcast to every registered receiver of its class; a device hands the
        // geofence PendingIntent to one receiver only, so the test keeps only the one that the controller registers
        shadowOf(app).registeredReceivers.filter { it.broadcastReceiver is GeofenceBroadcastReceiver }
            .forEach { app.unregisterReceiver(it.broadcastReceiver) }
        // Created after the stray receivers are removed, so the receiver it registers is the only
        // GeofenceBroadcastReceiver left.
        controller = MyPlaceGeofenceController(app)
        startKoin {
            modules(module {
                single<MyPlaceRepository> { MyPlaceRepositoryImpl() }
                single<MyPlaceController> { controller }
            })
        }
        module = MyPlaceModule(ReactApplicationContext(app))
        // Started last, once Koin can supply the repository.
        controller.start()
    }

    @After
    fun tearDown() {
        controller.stop()
        stopKoin()
    }

    @Test
    fun placesAreCreatedListedUpdatedAndDeleted() {
        assertEquals(null, createOrUpdate(place("1", "Gym")))
        assertEquals(null, createOrUpdate(place("2", "Office", type = "office")))
        val list = (call { module.getMyPlaceList(it) }.value as WritableNativeArray).toArrayList()
        assertEquals(setOf("Gym", "Office"), list.map { (it as Map<*, *>)["displayName"] }.toSet())

        // Same id "2" replaces the Office place rather than adding a third.
        assertEquals(null, createOrUpdate(place("2", "Work", type = "office")))
        val updated = call { module.getMyPlace("2", it) }.value as ReadableMap
        assertEquals("Work", updated.getString("displayName"))
        assertEquals("office", updated.getString("placeType"))

        // Deleting resolves true, after which the place reads as null and one place is left.
        assertEquals(true, call { module.deleteMyPlace("2", it) }.value)
        assertEquals(null, call { module.getMyPlace("2", it) }.value)
        assertEquals(1, (call { module.getMyPlaceList(it) }.value as WritableNativeArray).toArrayList().size)
    }

    @Test
    fun placeRulesNameLimitAndArguments() {
        // An empty name is not checked: it is stored like any other
        assertEquals(null, createOrUpdate(place("1", "")))
        // Names must be unique even when empty.
        assertEquals("DisplayNameIsAlreadyUsed", createOrUpdate(place("2", "")))
        (2..10).forEach { assertEquals(null, createOrUpdate(place("$it", "Place $it"))) }
        // The eleventh new id is refused: the limit is ten places.
        assertEquals("RegistrationLimitReached", createOrUpdate(place("11", "Place 11")))
        // Replacing one of the ten is still allowed
        assertEquals(null, createOrUpdate(place("10", "Renamed")))
        // The id must be numeric, the radius positive
        assertEquals("InvalidArgument", createOrUpdate(place("home", "Home")))
        // A map with only an id is rejected through the promise instead of resolving an error
        // result.
        val missingKey = WritableNativeMap().apply { putString("id", "12") }
        assertNotNull(call { module.createOrUpdateMyPlace(missingKey, it) }.rejected)
    }

    @Test
    fun enteringAGymFiresTheEnterTriggerAndLeavingTheExitTrigger() {
        // The fake handler only records each ScenarioData passed to setListener.
        val monitor = MyPlaceMonitor(object : BluetoothActionHandler {
            override fun start() {}
            override fun stop() {}
            override fun setListener(listener: ScenarioData) { scenarioData += listener }
        }, controller)
        monitor.start()
        // Starts about 0.1 degree away, well outside the 100 m fence, before the place exists, so
        // the first crossing is an enter.
        moveTo(35.1, 139.1)
        createOrUpdate(place("1", "Gym"))

        // 0.0002 degree north and east is about 29 m from the centre, inside the 100 m radius.
        moveTo(35.0002, 139.0002)
        assertEquals(listOf("enter_my_place"), scenarioData.map { it.value })
        assertEquals("myPlace", scenarioData.last().dataSource)

        // Going back outside adds the exit trigger.
        moveTo(35.1, 139.1)
        assertEquals(listOf("enter_my_place", "exit_my_place"), scenarioData.map { it.value })

        // A deleted place has no geofence any more
        call { module.deleteMyPlace("1", it) }
        moveTo(35.0002, 139.0002)
        // Re-entering the deleted place adds nothing, so two entries remain.
        assertEquals(2, scenarioData.size)
        monitor.stop()
    }
}
