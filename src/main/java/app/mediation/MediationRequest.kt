/*
 * Queued play request; equality and hashing use only priority and appId, so requests differing
 * only in requestTime or timeToLive compare equal.
 */
package app.mediation

import app.status.Priority

data class MediationRequest(
  val priority: Priority,
  val appId: List<Byte>,
  val requestTime: Long,
  val timeToLive: Long
) {

  override fun equals(other: Any?): Boolean {
    return other is MediationRequest &&
        other.priority == this.priority &&
        other.appId == this.appId
  }

  override fun hashCode(): Int {
    return priority.hashCode() * 31 + appId.hashCode()
  }
}
