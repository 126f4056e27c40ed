/*
 * Reason a play was refused: unspecified, or the blocking user availability.
 */
package app.mediation

import app.status.Availability

sealed class PlayBlockReason {

  object Unspecified : PlayBlockReason()

  data class UserStatusBlocked(val reason: Availability) : PlayBlockReason()
}
