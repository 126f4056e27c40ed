// Stand-in for React Native's com.facebook.react.bridge.ReadableArray (the React Native host is not part of this project):
// an array read by native modules, as JavaScript passes it.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
  /** The items as plain Java values: nested maps as HashMap, nested arrays as ArrayList. */
  ArrayList<Object> toArrayList();
}
