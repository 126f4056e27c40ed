// Stand-in for Google Play services' com.google.android.gms.location.GeofencingClient (Play services are not on Maven Central):
// keeps the added geofences for the process, follows the GPS fixes that LocationManager reports, and when a fix crosses a
// geofence's border sends that geofence's PendingIntent with the transition (enter 1 / exit 2) and the geofence id, in the
// extras that GeofencingEvent.fromIntent reads. A place whose state is not known yet counts as outside.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
  private static final class Registration {
    final Geofence geofence;
    final PendingIntent pendingIntent;
    Boolean inside;

    Registration(Geofence geofence, PendingIntent pendingIntent, Boolean inside) {
      this.geofence = geofence;
      this.pendingIntent = pendingIntent;
      this.inside = inside;
    }
  }

  private static final Map<String, Registration> registrations = new LinkedHashMap<>();
  private static LocationListener listener;
  // The application whose process holds the geofences: a new application starts with none (Robolectric keeps a class's
  // statics from one test to the next).
  private static Context process;

  private final Context context;

  GeofencingClient(Context context) {
    this.context = context.getApplicationContext();
    synchronized (registrations) {
      if (process != this.context) {
        process = this.context;
        registrations.clear();
        listener = null;
      }
    }
  }

  public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
    try {
      LocationManager locationManager = locationManager();
      Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      synchronized (registrations) {
        for (Geofence geofence : request.getGeofences()) {
          Boolean inside = last == null ? null : isInside(geofence, last);
          registrations.put(geofence.getRequestId(), new Registration(geofence, pendingIntent, inside));
          if (Boolean.TRUE.equals(inside)
              && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
            send(context, registrations.get(geofence.getRequestId()), Geofence.GEOFENCE_TRANSITION_ENTER);
          }
        }
        if (listener == null) {
          listener = location -> onLocation(context, location);
          locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper());
        }
      }
      return Task.forResult(null);
    } catch (SecurityException e) {
      return Task.forException(e);
    }
  }

  public Task<Void> removeGeofences(List<String> geofenceRequestIds) {
    synchronized (registrations) {
      for (String id : geofenceRequestIds) {
        registrations.remove(id);
      }
      if (registrations.isEmpty() && listener != null) {
        locationManager().removeUpdates(listener);
        listener = null;
      }
    }
    return Task.forResult(null);
  }

  private LocationManager locationManager() {
    return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  private static boolean isInside(Geofence geofence, Location location) {
    float[] distance = new float[1];
    Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.getLatitude(), geofence.getLongitude(), distance);
    return distance[0] <= geofence.getRadius();
  }

  private static void onLocation(Context context, Location location) {
    List<Object[]> transitions = new ArrayList<>();
    synchronized (registrations) {
      for (Registration registration : registrations.values()) {
        boolean inside = isInside(registration.geofence, location);
        boolean wasInside = Boolean.TRUE.equals(registration.inside);
        registration.inside = inside;
        if (inside != wasInside) {
          transitions.add(new Object[] {registration, inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT});
        }
      }
    }
    for (Object[] transition : transitions) {
      send(context, (Registration) transition[0], (Integer) transition[1]);
    }
  }

  private static void send(Context context, Registration registration, int transition) {
    if ((registration.geofence.getTransitionTypes() & transition) == 0) {
      return;
    }
    ArrayList<String> ids = new ArrayList<>();
    ids.add(registration.geofence.getRequestId());
    Intent fillIn = new Intent()
        .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
        .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, ids);
    try {
      registration.pendingIntent.send(context, 0, fillIn);
    } catch (PendingIntent.CanceledException e) {
      // A cancelled PendingIntent gets no more events.
    }
  }
}
