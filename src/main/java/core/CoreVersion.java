package core;

import androidx.annotation.NonNull;

/**
 * Fixed version string of the shared core, logged next to the library versions at start.
 */
public class CoreVersion {
    @NonNull
    public static String getVersion() {
        return "5.1.0";
    }
}
