/*
 * Tagged handle offering track for event strings and flush, both reporting through an
 * ExceptionCallback.
 */
package analytics2;

import androidx.annotation.NonNull;

public interface Tracker extends Tagged {
  void track(@NonNull String event, @NonNull ExceptionCallback callback);
  
  void flush(@NonNull ExceptionCallback callback);
}
