/*
 * Pairs each local cache error policy with the ErrorPolicy of the same name and gives it a display
 * string.
 */
package errorpolicy;

import androidx.annotation.NonNull;

import network.ErrorPolicy;

public enum CacheErrorPolicy {
    RETURN_CACHE_ON_ERROR(ErrorPolicy.RETURN_CACHE_ON_ERROR),
    ABORT_ON_ERROR(ErrorPolicy.ABORT_ON_ERROR);

    private final ErrorPolicy externalPolicy;

    CacheErrorPolicy(@NonNull ErrorPolicy externalPolicy) {
        this.externalPolicy = externalPolicy;
    }

    @NonNull
    public ErrorPolicy getExternalPolicy() {
        return externalPolicy;
    }

    /**
     * Chooses by the wrapped policy: RETURN_CACHE_ON_ERROR gives ReturnCacheOnError, any other
     * gives AbortOnError.
     */
    @NonNull
    public String getDisplayName() {
        if (externalPolicy == ErrorPolicy.RETURN_CACHE_ON_ERROR) {
            return "ReturnCacheOnError";
        }
        return "AbortOnError";
    }
}
