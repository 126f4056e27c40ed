// Stand-in for React Native's com.facebook.react.bridge.WritableMap (the React Native host is not part of this project):
// a map that native modules fill to hand to JavaScript.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putString(String key, String value);

  void putDouble(String key, double value);

  void putInt(String key, int value);

  void putBoolean(String key, boolean value);

  void putMap(String key, ReadableMap value);

  void putArray(String key, ReadableArray value);

  void putNull(String key);
}
