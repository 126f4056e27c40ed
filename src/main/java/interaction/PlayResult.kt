package interaction

internal enum class PlayResult {
    SUCCESS,  // Normal completion
    FAIL,  // Error occurred
    TIMEOUT,  // Timed out
    /**
     * Used when the outcome matches none of the other results.
     */
    UNKNOWN,
}
