/*
 * Common supertype for objects bound to one non-null tag string.
 */
package analytics2;

import androidx.annotation.NonNull;

public interface Tagged {
  @NonNull
  String getTag();
}
