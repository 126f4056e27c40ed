// Stand-in for React Native's com.facebook.react.ReactApplication (the React Native host is not part of this project):
// an application that hands the host its ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
