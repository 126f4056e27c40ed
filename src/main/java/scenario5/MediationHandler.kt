package scenario5

import app.ble.command.PlaybackMessage
import app.ble.command.Request2
import app.ble3.ByteConstants
import app.log.Logger
import app.mediation.CommandListener
import app.mediation.MediationManager
import app.mediation.PlayBlockReason
import app.status.MediationResult
import app.status.Priority

/**
 * Mediation handler requests the right to play
 * from the mediator and reports the mediation results
 * to its [MediationListener].
 */
class MediationHandler(
    private val mediator: MediationManager,
) : CommandListener {

    /**
     * Interface to handle mediation process
     */
    interface MediationListener {

        /**
         * Gets a call when mediation for the play is passed
         */
        fun onMediationOk(priority: Int, sessionId: Byte)

        /**
         * Gets a call when mediation for the play is not passed
         */
        fun onMediationWait(
            priority: Int,
            sessionId: Byte,
            refusalReason: PlayBlockReason,
        )

        /**
         * Gets a call when a stop request for the session is received
         */
        fun onMediationCancelled(sessionId: Byte)
    }

    companion object {

        /**
         * Stored as lists so the targetAppId check in onCommand compares the IDs element by
         * element.
         */
        private val mediationAppIds: List<Byte> = ByteConstants.ownAppId().toList()
        private val clientAppIds: List<Byte> = ByteConstants.ownAppId().toList()
    }

    /**
     * Consumer set it own listener to get a callback for this manager
     */
    private var listener: MediationListener? = null

    fun setListener(
        listener: MediationListener?
    ) {
        this.listener = listener
    }

    /**
     * To process mediation responses, start the manager
     */
    fun start() {
        // Until this is called, onCommand receives no mediation responses.
        mediator.addObserver(this)
    }

    /**
     * When work with mediation is finished, stop it
     */
    fun stop() {
        mediator.removeObserver(this)
    }

    /**
     * Request to start playback with the given priority (1, 2 or 3).
     * Without [timeToLiveMs] the request lives one day.
     */
    fun requestPlay(priorityValue: Int, timeToLiveMs: Int?) {
        Logger.v("requestPlay: priorityValue=$priorityValue timeToLiveMs=$timeToLiveMs")
        // Only 1, 2 and 3 are accepted. Any other value throws IllegalArgumentException before a
        // request is sent.
        val priority = when (priorityValue) {

            1 -> Priority.PRIORITY_1

            2 -> Priority.PRIORITY_2

            3 -> Priority.PRIORITY_3

            else -> {
                throw IllegalArgumentException("Unsupported value. priorityValue=$priorityValue")
            }

        }
        // The default time to live of 86_400_000 ms is 24 h × 3,600,000 ms, which is one day.
        mediator.handleCommand(
            PlaybackMessage.RequestPlay(
                mediationAppIds,
                clientAppIds,
                priority,
                timeToLiveMs ?: 86_400_000
            )
        )
    }

    /**
     * When running item is finished its playback, cancel mediation
     * session calling this method
     */
    fun cancelMediation(sessionId: Byte) {
        mediator.handleCommand(
            PlaybackMessage.FinishPlay(
                sessionId
            )
        )
    }

    /**
     * Implementation of [CommandListener] processing
     * new [Request2] entries
     */
    override fun onCommand(command: Request2) {
        super.onCommand(command)
        Logger.v("onMediationResponse command=$command")
        if (command is Request2.RequestPlayResponse) {
            // Responses for another app ID are dropped, so the listener only hears about this
            // app's own requests.
            if (command.targetAppId != mediationAppIds) {
                return
            }
            val priority = command.priority
            val sessionId = command.sessionId
            // Mediation results other than OK and WAIT produce no callback.
            when (command.mediationResult) {

                MediationResult.MEDIATION_RESULT_OK -> {
                    // If no listener is set, the response is dropped and not stored for later.
                    listener?.onMediationOk(priority.toPriorityLevel(), sessionId)
                }

                MediationResult.MEDIATION_RESULT_WAIT -> {
                    listener?.onMediationWait(
                        priority.toPriorityLevel(),
                        sessionId,
                        command.refusalReason ?: PlayBlockReason.Unspecified
                    )
                }

                else -> {}
            }
        }
        else if (command is Request2.RequestStatus) {
            // skip

        } else if (command is Request2.Stop) {
            // Stop requests are passed on without checking the app ID.
            listener?.onMediationCancelled(command.sessionId)

        } else if (command is Request2.Timeout) {
            // skip

        } else if (command is Request2.BatchResetEvent) {
            // skip
        }
    }

    /**
     * This is the reverse of the mapping in requestPlay. The when has no else branch, so it must
     * cover every Priority value.
     */
    private fun Priority.toPriorityLevel(): Int {

        return when (this) {

            Priority.PRIORITY_1 ->  {
                1
            }

            Priority.PRIORITY_2 -> {
                2
            }

            Priority.PRIORITY_3 -> {
                3
            }
        }
    }
}
