/*
 * Reports this library's fixed version string, which Analytics.start logs alongside the core
 * version.
 */
package analytics2;

import androidx.annotation.NonNull;

public class AnalyticsVersion {
  @NonNull
  public static String getVersion() {
    return "5.1.0-sdp";
  }
}
