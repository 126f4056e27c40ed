// Stand-in for React Native's com.facebook.react.bridge.ReactContext (the React Native host is not part of this
// project): the context that native modules share. The host side (the start example) plays the JavaScript side: it
// registers the JavaScript modules that receive what the native modules send (setJSModule), tells which activity is
// in front (onHostResume) and hands on activity results (onActivityResult).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final Map<Class<?>, Object> jsModules = new ConcurrentHashMap<>();
  private final CopyOnWriteArrayList<ActivityEventListener> activityEventListeners =
      new CopyOnWriteArrayList<>();
  private volatile Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public <T> void setJSModule(Class<T> moduleInterface, T module) {
    jsModules.put(moduleInterface, module);
  }

  public <T> T getJSModule(Class<T> moduleInterface) {
    Object module = jsModules.get(moduleInterface);
    if (module == null) {
      throw new IllegalStateException("No JavaScript module " + moduleInterface.getName());
    }
    return moduleInterface.cast(module);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void removeActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.remove(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
