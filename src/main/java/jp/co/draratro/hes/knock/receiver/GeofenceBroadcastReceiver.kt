/*
 * Receives geofencing broadcasts and forwards each enter or exit transition to a single listener
 * held in the companion object, making one call per triggering geofence. Callers set or clear that
 * listener through any receiver instance. While it is null, events are parsed and logged but
 * dropped.
 */
package jp.co.draratro.hes.knock.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.geofence.GeofenceListener
import app.log.Logger
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

class GeofenceBroadcastReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Kept in the companion so that a listener set through one receiver instance is seen by
         * any other instance that handles a broadcast.
         */
        private var internalGeofenceListener: GeofenceListener? = null
    }

    private fun handleGeofenceIntent(context: Context, intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // An intent that carries no geofencing data yields null and is ignored.
        if (geofencingEvent == null) {
            return
        }
        // the event carries an error
        if (geofencingEvent.hasError()) {
            Logger.logMessage("geofencingEvent error.")
            return
        }

        // transition type: 1 = enter, 2 = exit; triggeringGeofences gives the triggering geofences
        when (geofencingEvent.geofenceTransition) {
            // Transitions other than enter and exit, such as dwell, match no branch and are
            // ignored.
            Geofence.GEOFENCE_TRANSITION_ENTER -> {
                Logger.logDebug("GEOFENCE_TRANSITION_ENTER")
                Companion.internalGeofenceListener?.let {
                    geofencingEvent.triggeringGeofences?.forEach { geofence ->
                        it.onGeofenceEntered(geofence)
                    }
                }
            }
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                Logger.logDebug("GEOFENCE_TRANSITION_EXIT")

                Companion.internalGeofenceListener?.let {
                    geofencingEvent.triggeringGeofences?.forEach { geofence ->
                        it.onGeofenceExited(geofence)
                    }
                }
            }
        }
    }

    fun clearInternalGeofenceListener() {
        Companion.internalGeofenceListener = null
    }

    fun setInternalGeofenceListener(internalGeofenceListener: GeofenceListener) {
        Companion.internalGeofenceListener = internalGeofenceListener
    }

    override fun onReceive(context: Context, intent: Intent) {
        handleGeofenceIntent(context, intent)
    }
}
