/*
 * Storage contract for queued play requests; nextRequest returns one fitting the given
 * availability, or null.
 */
package app.mediation

import app.status.Availability

interface RequestRepository {

  fun load()
  fun addRequest(request: MediationRequest)
  fun removeRequest(request: MediationRequest)

  fun nextRequest(userStatus: Availability): MediationRequest?

}
