package myplace2

/**
 * Description of result of data load.
 */
sealed class LoadResult {
    object Success: LoadResult()
    /**
     * Only failure carries data; success is one shared instance.
     */
    data class Failure(val errorReason: ErrorReason): LoadResult()
}
