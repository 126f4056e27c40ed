// Stand-in for React Native's com.facebook.react.bridge.ActivityEventListener (the React Native host is not part of
// this project): receives the results of activities that a native module started.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
  void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
