// Stand-in for React Native's com.facebook.react.ReactNativeHost (the React Native host is not part of this project):
// what the application tells the host: developer support, the JavaScript entry module and the packages whose native
// modules the host creates (getPackages is public here, so that the host side, the start example, can read it).
package com.facebook.react;

import android.app.Application;
import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public final Application getApplication() {
    return application;
  }

  public abstract boolean getUseDeveloperSupport();

  protected String getJSMainModuleName() {
    return "index.android";
  }

  public abstract List<ReactPackage> getPackages();
}
