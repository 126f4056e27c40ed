package app.ble.command

import app.mediation.PlayBlockReason
import app.status.MediationResult
import app.status.Priority

// The main request
sealed class Request2 : AppLinkageCommand() {

    /**
     * refusalReason defaults to null, so a response built without one carries no reason; the id
     * lists compare by content in equals.
     */
    data class RequestPlayResponse(

        val sourceAppId: List<Byte>,
        val targetAppId: List<Byte>,
        val priority: Priority,
        val sessionId: Byte,
        val batchId: Byte,
        val mediationResult: MediationResult,
        val refusalReason: PlayBlockReason? = null,
    ) : Request2()


    // Status request with response expected
    data class RequestStatus(
        val sourceAppId: List<Byte>,
        val targetAppId: List<Byte>,
    ) : Request2()

    /**
     * Names only the target and the session; unlike the other requests, no source app id is
     * carried.
     */
    data class Stop(
        val targetAppId: List<Byte>,
        val sessionId: Byte            // which session to stop
    ) : Request2()

    // Resets the batch of the target app
    data class BatchResetEvent(
        val targetAppId: List<Byte> = placeholder
    ) : Request2()


    // Reports that the action requested from an app timed out.
    data class Timeout(
        val targetAppId: List<Byte>,
        val sessionId: Byte
    ) : Request2()


}
