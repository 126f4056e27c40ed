// Stand-in for React Native's autolinking output com.facebook.react.PackageList (generated at build time from the
// JavaScript dependencies, which are not part of this project): here no package is autolinked.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  private final ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
