// Stand-in for React Native's com.facebook.react.bridge.BaseJavaModule (the React Native host is not part of this
// project): the base of native modules written in Java or Kotlin.
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
  @Override
  public void initialize() {}

  /** Tearing a module down runs its onCatalystInstanceDestroy(). */
  @Override
  public void invalidate() {
    onCatalystInstanceDestroy();
  }

  public void onCatalystInstanceDestroy() {}
}
