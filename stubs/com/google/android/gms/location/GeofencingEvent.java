// Stand-in for Google Play services' com.google.android.gms.location.GeofencingEvent (Play services are not on Maven Central):
// reads the transition and the triggering geofence ids that the stand-in GeofencingClient puts into the intent.
package com.google.android.gms.location;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
  static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
  static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";
  static final String EXTRA_ERROR_CODE = "gms_error_code";

  private final int transition;
  private final int errorCode;
  private final List<Geofence> triggeringGeofences;

  private GeofencingEvent(int transition, int errorCode, List<Geofence> triggeringGeofences) {
    this.transition = transition;
    this.errorCode = errorCode;
    this.triggeringGeofences = triggeringGeofences;
  }

  /** Null when the intent carries no geofencing event. */
  public static GeofencingEvent fromIntent(Intent intent) {
    if (intent == null || !(intent.hasExtra(EXTRA_TRANSITION) || intent.hasExtra(EXTRA_ERROR_CODE))) {
      return null;
    }
    List<Geofence> geofences = null;
    ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
    if (ids != null) {
      geofences = new ArrayList<>();
      for (String id : ids) {
        geofences.add(new Geofence.Builder().setRequestId(id).build());
      }
    }
    return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), intent.getIntExtra(EXTRA_ERROR_CODE, -1), geofences);
  }

  public boolean hasError() {
    return errorCode != -1;
  }

  public int getGeofenceTransition() {
    return transition;
  }

  public List<Geofence> getTriggeringGeofences() {
    return triggeringGeofences;
  }
}
