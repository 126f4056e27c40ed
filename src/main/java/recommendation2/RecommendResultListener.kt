/*
 * Receives the outcome of one recommendation: accepted, rejected or dismissed.
 */
package recommendation2

interface RecommendResultListener {
    fun onAccepted()
    fun onRejected()
    fun onDismissed()
}
