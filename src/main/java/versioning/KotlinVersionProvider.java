/*
 * Returns the Kotlin runtime's current version as a string, or null when those classes cannot be
 * loaded.
 */
package versioning;

import androidx.annotation.Nullable;

/**
 * Provides the Kotlin stdlib version.
 */
public final class KotlinVersionProvider {
  @Nullable
  public static String kotlinVersion() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ignored) {
      return null;
    }
  }
}
