// Stand-in for Google Play services' com.google.android.gms.location.LocationServices (Play services are not on Maven Central):
// hands out the stand-in clients, which work over Android's LocationManager (GPS fixes).
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
  private LocationServices() {}

  public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
    return new FusedLocationProviderClient(context);
  }

  public static GeofencingClient getGeofencingClient(Context context) {
    return new GeofencingClient(context);
  }
}
