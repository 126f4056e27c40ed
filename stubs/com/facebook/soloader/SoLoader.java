// Stand-in for com.facebook.soloader.SoLoader (React Native's native library loader; the React Native host is not part
// of this project): loads native libraries through System.loadLibrary, after init.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  private static Context applicationContext;

  public static void init(Context context, boolean nativeExopackage) {
    applicationContext = context.getApplicationContext();
  }

  public static boolean loadLibrary(String shortName) {
    if (applicationContext == null) {
      throw new IllegalStateException("SoLoader.init() not called");
    }
    System.loadLibrary(shortName);
    return true;
  }
}
