// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), an outside service that
// can't be had here: it keeps the log lines, custom keys and exceptions that the app reports, and prints each report,
// while collection is enabled. Only the members that the app calls.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  private boolean collectionEnabled = true;
  private final List<String> logs = new ArrayList<>();
  private final Map<String, Object> customKeys = new LinkedHashMap<>();
  private final List<Throwable> unsentReports = new ArrayList<>();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
    collectionEnabled = enabled;
  }

  public synchronized void deleteUnsentReports() {
    unsentReports.clear();
  }

  public synchronized void log(String message) {
    logs.add(message);
  }

  public synchronized void setCustomKey(String key, String value) {
    customKeys.put(key, value);
  }

  public synchronized void setCustomKey(String key, int value) {
    customKeys.put(key, value);
  }

  public synchronized void setCustomKey(String key, boolean value) {
    customKeys.put(key, value);
  }

  public synchronized void recordException(Throwable throwable) {
    if (!collectionEnabled) {
      return;
    }
    unsentReports.add(throwable);
    System.out.println("[Crashlytics] " + throwable + " keys=" + customKeys + " logs=" + logs);
  }
}
