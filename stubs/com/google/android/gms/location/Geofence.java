// Stand-in for Google Play services' com.google.android.gms.location.Geofence (Play services are not on Maven Central):
// a circular region with an id, built by Geofence.Builder.
package com.google.android.gms.location;

public interface Geofence {
  int GEOFENCE_TRANSITION_ENTER = 1;
  int GEOFENCE_TRANSITION_EXIT = 2;

  String getRequestId();

  double getLatitude();

  double getLongitude();

  float getRadius();

  int getTransitionTypes();

  final class Builder {
    private String requestId;
    private double latitude;
    private double longitude;
    private float radius;
    private int transitionTypes;

    public Builder setRequestId(String requestId) {
      this.requestId = requestId;
      return this;
    }

    public Builder setCircularRegion(double latitude, double longitude, float radius) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.radius = radius;
      return this;
    }

    // Geofences of this stand-in never expire.
    public Builder setExpirationDuration(long durationMillis) {
      return this;
    }

    public Builder setTransitionTypes(int transitionTypes) {
      this.transitionTypes = transitionTypes;
      return this;
    }

    public Geofence build() {
      // Only the request id is checked; a builder with no region or transition types still builds
      // here, whereas Play services rejects those too.
      if (requestId == null) {
        throw new IllegalArgumentException("Request ID not set.");
      }
      return new Region(requestId, latitude, longitude, radius, transitionTypes);
    }
  }

  final class Region implements Geofence {
    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;

    Region(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
      this.requestId = requestId;
      this.latitude = latitude;
      this.longitude = longitude;
      this.radius = radius;
      this.transitionTypes = transitionTypes;
    }

    @Override public String getRequestId() { return requestId; }
    @Override public double getLatitude() { return latitude; }
    @Override public double getLongitude() { return longitude; }
    @Override public float getRadius() { return radius; }
    @Override public int getTransitionTypes() { return transitionTypes; }

    @Override
    public String toString() {
      return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "]";
    }
  }
}
