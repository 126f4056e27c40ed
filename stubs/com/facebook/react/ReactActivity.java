// Stand-in for React Native's com.facebook.react.ReactActivity (the React Native host is not part of this project):
// the activity that shows the JavaScript UI through its ReactActivityDelegate. Written in Java, so that Kotlin
// subclasses reach getMainComponentName() in its property form (mainComponentName).
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {
  private final ReactActivityDelegate delegate;

  protected ReactActivity() {
    delegate = createReactActivityDelegate();
  }

  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }
}
