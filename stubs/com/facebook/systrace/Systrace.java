// Stand-in for React Native's com.facebook.systrace.Systrace (the React Native host is not part of this project):
// marks traced sections through Android's own android.os.Trace.
package com.facebook.systrace;

import android.os.Trace;

public class Systrace {
  public static void beginSection(long tag, String sectionName) {
    Trace.beginSection(sectionName);
  }

  public static void endSection(long tag) {
    Trace.endSection();
  }
}
