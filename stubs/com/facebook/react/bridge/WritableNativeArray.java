// Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray (the React Native host is not part of this
// project): the writable array, kept in a plain Java ArrayList (no native code).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
  private final List<Object> items = new ArrayList<>();

  @Override
  public ArrayList<Object> toArrayList() {
    return new ArrayList<>(NativeMap.toPlain(items));
  }

  @Override
  public void pushString(String value) {
    items.add(value);
  }

  @Override
  public void pushDouble(double value) {
    items.add(value);
  }

  @Override
  public void pushBoolean(boolean value) {
    items.add(value);
  }

  @Override
  public void pushMap(ReadableMap value) {
    items.add(value);
  }

  @Override
  public void pushArray(ReadableArray value) {
    items.add(value);
  }

  @Override
  public void pushNull() {
    items.add(null);
  }

  @Override
  public String toString() {
    return items.toString();
  }
}
