package app.geofence

import com.google.android.gms.location.Geofence

/**
 * Listens for internal geofence events
 */
interface GeofenceListener {

    /**
     * Called when a geofence is entered
     */
    fun onGeofenceEntered(geofence: Geofence)

    /**
     * Called when a geofence is exited
     */
    fun onGeofenceExited(geofence: Geofence)
}
