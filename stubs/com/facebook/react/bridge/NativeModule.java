// Stand-in for React Native's com.facebook.react.bridge.NativeModule (the React Native host is not part of this project):
// a module that the host exposes to JavaScript under its name.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  /** Called by the host once the module is created. */
  void initialize();

  /** Called by the host when the module is torn down. */
  void invalidate();
}
