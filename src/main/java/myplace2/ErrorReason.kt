package myplace2

/**
 * Reason of a failed data load.
 */
sealed class ErrorReason  {
    /**
     * Stateless singletons, so reasons compare by identity and match exhaustively in when.
     */
    object Timeout: ErrorReason()
    object Offline: ErrorReason()
    object Unavailable: ErrorReason()
}
