// Stand-in for React Native's com.facebook.react.bridge.ReactMarker (the React Native host is not part of this project):
// logs the start-up markers, with the time, to the Android log.
package com.facebook.react.bridge;

import android.os.SystemClock;
import android.util.Log;

public class ReactMarker {
  public static void logMarker(ReactMarkerConstants name) {
    Log.d("ReactMarker", name + " at " + SystemClock.uptimeMillis());
  }
}
