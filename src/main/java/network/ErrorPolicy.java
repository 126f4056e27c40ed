/*
 * Two constants: return cached data on error, or abort.
 */
package network;

public enum ErrorPolicy {
	RETURN_CACHE_ON_ERROR,
	ABORT_ON_ERROR
}
