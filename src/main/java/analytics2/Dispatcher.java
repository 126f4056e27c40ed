/*
 * Tagged handle whose dispatch reports its outcome through an ExceptionCallback.
 */
package analytics2;

import androidx.annotation.NonNull;

public interface Dispatcher extends Tagged {
  void dispatch(@NonNull ExceptionCallback callback);
}
