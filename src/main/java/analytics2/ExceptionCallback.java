/*
 * Single-method callback that receives an AnalyticsException, which may be null.
 */
package analytics2;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.analytics.exception.AnalyticsException;

public interface ExceptionCallback {
  void onResult(@Nullable AnalyticsException exception);
}
