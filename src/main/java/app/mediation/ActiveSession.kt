/*
 * Pairs the session id granted to a request with that request.
 */
package app.mediation

data class ActiveSession(
    val sessionId: Byte,
    val request: MediationRequest,
)
