// Stand-in for React Native's com.facebook.react.bridge.ReactMarkerConstants (the React Native host is not part of this
// project): the names of the start-up markers that the code logs.
package com.facebook.react.bridge;

public enum ReactMarkerConstants {
  LOAD_REACT_NATIVE_MAPBUFFER_SO_FILE_START,
  LOAD_REACT_NATIVE_MAPBUFFER_SO_FILE_END
}
