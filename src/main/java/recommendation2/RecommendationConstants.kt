/*
 * Shared byte id and mediation priority for play requests; the last byte of payload also filters
 * responses.
 */
package recommendation2

import app.status.Priority

object RecommendationConstants {
     val payload = byteArrayOf(0, 0x7e)
     val priority = Priority.PRIORITY_2

}
