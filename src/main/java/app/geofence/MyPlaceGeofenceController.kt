/*
 * Maps MyPlace entries to Play services geofences. addMyPlace builds a circular, never-expiring
 * geofence keyed by the place id and registers it with a broadcast PendingIntent, while
 * removeMyPlace deletes it by that id; both only log their outcome. onStarted registers a
 * GeofenceBroadcastReceiver carrying the internal listener for the geofence action, and onStopped
 * clears and unregisters it. The listener turns a geofence's requestId back into a MyPlace from
 * getMyPlaces() and notifies each registered observer. isInsidePlace answers separately by
 * comparing a one-shot current location with the place radius.
 */
package app.geofence

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Build
import app.log.LogDestinationRegistry
import app.log.LogLevel
import app.log.LogRecord
import app.system.PermissionChecker
import jp.co.draratro.hes.knock.receiver.GeofenceBroadcastReceiver
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import myplace2.MyPlace
import myplace2.MyPlaceControllerBase
import myplace2.MyPlaceEventObserver
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices

class MyPlaceGeofenceController(
    private val context: Context
) : MyPlaceControllerBase() {

    /**
     * Non-null only between onStarted and onStopped; onStarted checks it to avoid registering a
     * second receiver.
     */
    private var receiver: GeofenceBroadcastReceiver? = null

    private val fusedLocationClient : FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    private val geofencingClient: GeofencingClient = LocationServices.getGeofencingClient(context)

    /**
     * Keeps registration order and ignores duplicate observers; every access, including the
     * listener callbacks, synchronizes on this set.
     */
    private val observers = LinkedHashSet<MyPlaceEventObserver>()

    /**
     * Lazy, so it is built on first add and reused; FLAG_UPDATE_CURRENT reuses the same
     * PendingIntent for request code 0 and this intent, and FLAG_MUTABLE lets the geofencing
     * service add the transition data to it.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(context, GeofenceBroadcastReceiver::class.java).apply {
            action = "jp.co.draratro.hes.knock.GEOFENCE_EVENT"
        }
        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
    }

    /**
     * A geofence whose requestId matches no place in getMyPlaces() produces no observer callback.
     */
    private val geofenceListener = object : GeofenceListener {
        override fun onGeofenceEntered(geofence: Geofence) {
            synchronized(observers) {
                // The lock is held while observers run, and the set is iterated, so an observer
                // must not register or unregister itself from inside the callback.
                observers.forEach { observer ->
                    val myPlace = getMyPlaces().find { place ->
                        place.id == geofence.requestId
                    }
                    if (myPlace != null) {
                        observer.onPlaceAdded(myPlace)
                    }
                }
            }
        }

        // Exit is reported as onPlaceRemoved, mirroring enter as onPlaceAdded.
        override fun onGeofenceExited(geofence: Geofence) {
            synchronized(observers) {
                observers.forEach { observer ->
                    val myPlace = getMyPlaces().find { place ->
                        place.id == geofence.requestId
                    }
                    if (myPlace != null) {
                        observer.onPlaceRemoved(myPlace)
                    }
                }
            }
        }
    }

    /**
     * This action must equal the one set on the PendingIntent's intent, or the registered receiver
     * will not match the broadcasts.
     */
    private val intentFilter = IntentFilter().apply {
        addAction("jp.co.draratro.hes.knock.GEOFENCE_EVENT")
    }

    /**
     * Transition types 3 is ENTER (1) plus EXIT (2), and -1 is never expire; the radius is in
     * metres, so a place radius of 150.0 becomes 150f.
     */
    private fun toGeofence(myPlace: MyPlace): Geofence {
        return Geofence.Builder()
            .setRequestId(myPlace.id)
            .setCircularRegion(myPlace.latitude, myPlace.longitude, myPlace.radius.toFloat())
            .setExpirationDuration(-1L)
            .setTransitionTypes(3)
            .build()
    }

    /**
     * The initial trigger is dwell rather than enter, so adding a geofence while already inside it
     * does not fire an enter transition.
     */
    private fun toGeofenceRequest(geofence: Geofence): GeofencingRequest {
        return GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
            .addGeofence(geofence)
            .build()
    }

    @SuppressLint("MissingPermission")
    private suspend fun isWithinRadius(targetLatitude: Double, targetLongitude: Double, radius: Double): Boolean =
        suspendCoroutine { continuation ->
            val targetLocation = Location("").also { location ->
                location.latitude = targetLatitude
                location.longitude = targetLongitude
            }
            // Priority 100 is high accuracy; with no cancellation token the request runs until it
            // succeeds or fails.
            val task = fusedLocationClient.getCurrentLocation(100, null)
            // The coroutine resumes from the success or failure callback. A null location or a
            // failure counts as outside.
            task.addOnSuccessListener { location ->
                if (location != null) {
                    val distance = location.distanceTo(targetLocation)
                    // Distance is in metres and equality counts as inside: 100.0 with radius 100.0
                    // gives true, 120.0 gives false.
                    val resumeValue = distance <= radius
                    continuation.resume(resumeValue)
                } else {
                    continuation.resume(false)
                }
            }
            task.addOnFailureListener {
                continuation.resume(false)
            }
        }

    /**
     * Failures of addGeofences are logged at error level with the exception text.
     */
    private fun logAddError(e: Exception) {
        val message = "Error adding geofence due to $e"
        val record = LogRecord().also { logRecord ->
            logRecord.level = LogLevel.Error
            logRecord.message = message
        }
        val destination = LogDestinationRegistry.destinationHolder().current()
        destination?.writeRecord(record)
    }

    /**
     * Written with writeMessage, so unlike the other logs no level is attached.
     */
    private fun logRemoveError(e: Exception) {
        val message = "Error removing geofence: $e"
        val destination = LogDestinationRegistry.destinationHolder().current()
        destination?.writeMessage(message)
    }

    /**
     * Both fine and background location permission are required; if either is missing a debug
     * record is logged and nothing is registered, which is why the lint warning can be suppressed.
     */
    @SuppressLint("MissingPermission")
    override fun addMyPlace(myPlace: MyPlace) {
        if (!PermissionChecker.hasFineLocationPermission(context)) {
            val record = LogRecord().also { logRecord ->
                logRecord.level = LogLevel.Debug
                logRecord.message = "Fine Location permission not granted. Abort adding Geofence"
            }
            val destination = LogDestinationRegistry.destinationHolder().current()
            destination?.writeRecord(record)
            return
        }

        // Background permission is checked on its own and aborts in the same way as missing fine
        // permission.
        if (PermissionChecker.hasBackgroundLocationPermission(context) == false) {
            val record = LogRecord().also { logRecord ->
                logRecord.level = LogLevel.Debug
                logRecord.message = "Background Location permission not granted. Abort adding Geofence"
            }
            val destination = LogDestinationRegistry.destinationHolder().current()
            destination?.writeRecord(record)
            return
        }

        val geofence = toGeofence(myPlace)
        run {
            val message = "startMonitoring geofence: $geofence"
            val record = LogRecord().also { logRecord ->
                logRecord.level = LogLevel.Debug
                logRecord.message = message
            }
            val destination = LogDestinationRegistry.destinationHolder().current()
            destination?.writeRecord(record)
        }
        val geofenceRequest = toGeofenceRequest(geofence)
        // Asynchronous: the call returns at once and the result only reaches the log; re-adding
        // the same place id replaces the existing geofence.
        geofencingClient.addGeofences(geofenceRequest, geofencePendingIntent)
            .addOnSuccessListener { v ->
                GeofenceAddedHandler.logAdded(v)
            }
            .addOnFailureListener { e ->
                logAddError(e)
            }

    }

    /**
     * Removal uses only the place id and needs no permission check; the receiver and observers are
     * left untouched.
     */
    override fun removeMyPlace(myPlace: MyPlace) {
        val geofenceId = myPlace.id
        val geofenceIds = listOf(geofenceId)
        geofencingClient.removeGeofences(geofenceIds)
            .addOnSuccessListener { v ->
                GeofenceRemovedHandler.logRemoved(v)
            }
            .addOnFailureListener { e ->
                logRemoveError(e)
            }

    }

    override fun unregisterObserver(myPlaceEventObserver: MyPlaceEventObserver) {
        synchronized(observers) {
            observers.remove(myPlaceEventObserver)
        }
    }

    override fun registerObserver(myPlaceEventObserver: MyPlaceEventObserver) {
        synchronized(observers) {
            observers.add(myPlaceEventObserver)
        }
    }

    /**
     * Safe to call when not started; the listener is cleared before unregistering so no callback
     * reaches it afterwards.
     */
    override fun onStopped() {
        receiver?.also { geofenceBroadcastReceiver ->
            geofenceBroadcastReceiver.clearInternalGeofenceListener()
            context.unregisterReceiver(geofenceBroadcastReceiver)
        }
        receiver = null
    }

    /**
     * Repeated calls while started do nothing, as receiver is already set.
     */
    override fun onStarted() {
        if (receiver == null) {
            val geofenceBroadcastReceiver = GeofenceBroadcastReceiver()
            geofenceBroadcastReceiver.setInternalGeofenceListener(geofenceListener)
            receiver = geofenceBroadcastReceiver
            // From Android 13 the flag form is used, marking the receiver not exported so only
            // in-app broadcasts reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(geofenceBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(geofenceBroadcastReceiver, intentFilter)
            }
        }
    }

    /**
     * Suspends until the current-location request resolves; a missing location or a failure yields
     * false.
     */
    override suspend fun isInsidePlace(myPlace: MyPlace): Boolean {
        val latitude = myPlace.latitude
        val longitude = myPlace.longitude
        val radius = myPlace.radius
        val isInside = isWithinRadius(latitude, longitude, radius)
        run {
            val message = "isInside = $isInside"
            val record = LogRecord().also { logRecord ->
                logRecord.level = LogLevel.Debug
                logRecord.message = message
            }
            val destination = LogDestinationRegistry.destinationHolder().current()
            destination?.writeRecord(record)
        }
        return isInside
    }


    companion object
}
