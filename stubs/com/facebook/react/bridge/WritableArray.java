// Stand-in for React Native's com.facebook.react.bridge.WritableArray (the React Native host is not part of this
// project): an array that native modules fill to hand to JavaScript.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushString(String value);

  void pushDouble(double value);

  void pushBoolean(boolean value);

  void pushMap(ReadableMap value);

  void pushArray(ReadableArray value);

  void pushNull();
}
