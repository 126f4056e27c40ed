/*
 * Single-method callback that receives a non-null string response.
 */
package callbacks;

import androidx.annotation.NonNull;

public interface Callback {
	void onMessage(@NonNull String response);
}
