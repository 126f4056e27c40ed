package examples

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.CalendarContract
import com.android.providers.calendar.CalendarProvider2
import jp.co.draratro.hes.knock.receiver.GeofenceBroadcastReceiver
import location.standin.ShadowGeocoder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import weather.config.WeatherServiceConfig
import weather.standin.WeatherServer

/**
 * The host commands for the calendar provider, the location and the weather services:
 * `calendar-add NAME [primary]` (a calendar of the provider; prints its id), `calendar-event CALENDAR_ID FROM_MIN TO_MIN`
 * (an event from/to minutes from now), `location LAT LON` (a GPS fix), `weather-forecast LAT LON HIGH LOW TEXT...`
 * (today's forecast at a place, in degrees Celsius), `weather-requests` (what was sent to the weather server),
 * `place-name LAT LON NAME...` (a place's name, which the geocoder stand-in gives for the locations nearest to it).
 */
object HostPlace {
    fun register(host: StartHost) {
        val calendars by lazy {
            shadowOf(host.application).grantPermissions(Manifest.permission.READ_CALENDAR)
            Robolectric.buildContentProvider(CalendarProvider2::class.java)
                .create(ProviderInfo().apply { authority = CalendarContract.AUTHORITY })
            host.application.contentResolver
        }
        // The receivers of the manifest, which Robolectric registered when it created the application.
        val manifestReceivers = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.map { it.broadcastReceiver }.toSet()
        // The weather services of the run are this server
        val weatherServer = WeatherServer()
        val url = weatherServer.start()
        System.setProperty(WeatherServiceConfig.SERVER_URL_PROPERTY, url)
        System.setProperty(WeatherServiceConfig.NWS_URL_PROPERTY, url)
        host.hostCommands["calendar-add"] = { args ->
            val uri = calendars.insert(CalendarContract.Calendars.CONTENT_URI, ContentValues().apply {
                put(CalendarContract.Calendars.ACCOUNT_NAME, args[0])
                put(CalendarContract.Calendars.IS_PRIMARY, if (args.getOrNull(1) == "primary") 1 else 0)
            })
            listOf("calendar: ${args[0]} id ${uri?.lastPathSegment}")
        }
        host.hostCommands["calendar-event"] = { args ->
            val now = System.currentTimeMillis()
            val start = now + args[1].toLong() * 60_000
            val end = now + args[2].toLong() * 60_000
            calendars.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, args[0].toLong())
                put(CalendarContract.Events.DTSTART, start)
                put(CalendarContract.Events.DTEND, end)
            })
            listOf("calendar: event in calendar ${args[0]} from ${args[1]} to ${args[2]} min")
        }
        host.hostCommands["location"] = { args ->
            shadowOf(host.application).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            )
            val locationManager = host.application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // The geofence PendingIntent names its receiver class, so Android hands each transition to the manifest's
            // receiver only; Robolectric also hands it to every receiver of that class that the app registers at run
            // time, which are left out while the location is delivered.
            val registered = shadowOf(host.application).registeredReceivers
                .filter { it.broadcastReceiver is GeofenceBroadcastReceiver && it.broadcastReceiver !in manifestReceivers }
            registered.forEach { host.application.unregisterReceiver(it.broadcastReceiver) }
            shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = args[0].toDouble()
                longitude = args[1].toDouble()
                accuracy = 5f
                time = System.currentTimeMillis()
            })
            shadowOf(Looper.getMainLooper()).idle()
            registered.forEach { host.application.registerReceiver(it.broadcastReceiver, it.intentFilter, it.flags) }
            listOf("location: ${args[0]},${args[1]}")
        }
        host.hostCommands["weather-forecast"] = { args ->
            val text = args.drop(4).joinToString(" ")
            weatherServer.setForecast(args[0].toDouble(), args[1].toDouble(), text, args[2].toLong(), args[3].toLong())
            listOf("weather: $text ${args[2]}/${args[3]} at ${args[0]},${args[1]}")
        }
        // Each start is a new process: no place named yet (Robolectric keeps statics from one test to the next).
        ShadowGeocoder.places.clear()
        host.hostCommands["place-name"] = { args ->
            val name = args.drop(2).joinToString(" ")
            ShadowGeocoder.places += ShadowGeocoder.Place(args[0].toDouble(), args[1].toDouble(), name)
            listOf("geocoder: $name at ${args[0]},${args[1]}")
        }
        host.hostCommands["weather-requests"] = { weatherServer.requests.map { "weather server: $it" } }
    }
}
