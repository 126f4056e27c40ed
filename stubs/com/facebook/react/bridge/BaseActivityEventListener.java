// Stand-in for React Native's com.facebook.react.bridge.BaseActivityEventListener (the React Native host is not part
// of this project): an ActivityEventListener that ignores every result unless overridden.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public abstract class BaseActivityEventListener implements ActivityEventListener {
  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
}
