// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient (Play services are not on
// Maven Central): the current location is the last GPS fix that LocationManager holds (null when there is none).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
  private final Context context;

  FusedLocationProviderClient(Context context) {
    this.context = context.getApplicationContext();
  }

  public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
    try {
      LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      return Task.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    } catch (SecurityException e) {
      return Task.forException(e);
    }
  }
}
