// Stand-in for React Native's com.facebook.react.ReactActivityDelegate (the React Native host is not part of this
// project): ties a ReactActivity to the JavaScript component that it shows.
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }
}
