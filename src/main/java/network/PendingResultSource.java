/*
 * Supplies two non-null futures of string results: a primary and a fallback.
 */
package network;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

public interface PendingResultSource {
	@NonNull
	Future<String> getPrimary();

	@NonNull
	Future<String> getFallback();
}
