package app.geofence

import n4.d_2

/**
 * Listens for internal geofence events
 */
interface GeofenceListener {

    /**
     * Called when a geofence is entered
     */
    fun onGeofenceEntered(geofence: d_2)

    /**
     * Called when a geofence is exited
     */
    fun onGeofenceExited(geofence: d_2)
}
