package tracking

/**
 * Follows the activity tracker's changes from subscribe until cleanup.
 */
interface ActivityWatcher {
    fun subscribe()
    fun cleanup()
}
