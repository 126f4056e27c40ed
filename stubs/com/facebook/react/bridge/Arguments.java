// Stand-in for React Native's com.facebook.react.bridge.Arguments (the React Native host is not part of this project):
// makes the maps that native modules hand to JavaScript.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }
}
