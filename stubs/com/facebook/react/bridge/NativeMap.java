// Stand-in for React Native's com.facebook.react.bridge.NativeMap (the React Native host is not part of this project):
// the common base of the maps handed between native modules and JavaScript, here a plain Java-backed map (no native code).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class NativeMap {
  final Map<String, Object> entries = new LinkedHashMap<>();

  /** The entries, in the order put, as plain Java values: nested maps as HashMap, nested arrays as ArrayList. */
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> result = new LinkedHashMap<>();
    for (Map.Entry<String, Object> e : entries.entrySet()) {
      result.put(e.getKey(), toPlain(e.getValue()));
    }
    return result;
  }

  static Object toPlain(Object value) {
    if (value instanceof NativeMap) return ((NativeMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    return value;
  }

  static List<Object> toPlain(List<Object> values) {
    ArrayList<Object> result = new ArrayList<>();
    for (Object v : values) result.add(toPlain(v));
    return result;
  }

  @Override
  public String toString() {
    return entries.toString();
  }
}
