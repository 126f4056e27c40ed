// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (the React Native host is not part of this project):
// a map read by native modules, as JavaScript passes it; JavaScript numbers are doubles.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
  boolean hasKey(String name);

  String getString(String name);

  double getDouble(String name);

  boolean getBoolean(String name);

  HashMap<String, Object> toHashMap();
}
