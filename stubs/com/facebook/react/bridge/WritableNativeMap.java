// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap (the React Native host is not part of this
// project): the writable map, kept in a plain Java LinkedHashMap (no native code).
package com.facebook.react.bridge;

import java.util.NoSuchElementException;

public class WritableNativeMap extends NativeMap implements WritableMap {
  @Override
  public boolean hasKey(String name) {
    return entries.containsKey(name);
  }

  private Object value(String name) {
    // A missing key throws NoSuchElementException here, where React Native's maps throw their own
    // NoSuchKeyException.
    if (!entries.containsKey(name)) throw new NoSuchElementException("No such key: " + name);
    return entries.get(name);
  }

  @Override
  public String getString(String name) {
    return (String) value(name);
  }

  @Override
  public double getDouble(String name) {
    return ((Number) value(name)).doubleValue();
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) value(name);
  }

  @Override
  public void putString(String key, String value) {
    entries.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    entries.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    entries.put(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    entries.put(key, value);
  }

  @Override
  public void putMap(String key, ReadableMap value) {
    entries.put(key, value);
  }

  @Override
  public void putArray(String key, ReadableArray value) {
    entries.put(key, value);
  }

  @Override
  public void putNull(String key) {
    entries.put(key, null);
  }
}
