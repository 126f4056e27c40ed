/*
 * Bridges the recommendation engine and MediationManager. It sends play requests and play-finished
 * messages as PlaybackMessage commands. Once attach has registered it as an observer, it turns
 * incoming Request2 responses into MediationListener callbacks. Responses reach a listener only
 * after setListener has been called; until then the null-safe calls drop them.
 */
package recommendation2

import app.ble.command.PlaybackMessage
import app.ble.command.Request2
import app.log.Logger
import app.mediation.CommandListener
import app.mediation.MediationManager
import app.mediation.PlayBlockReason
import app.status.MediationResult
import app.ble3.ByteConstants

internal class MediationAdapter(
    private val mediator: MediationManager
) : CommandListener {

    /**
     * 調停の結果を通知する
     */
    interface MediationListener {
        fun onOk(refuRefuRequestId: Byte)
        fun onWait(playReqId: Byte, reasonCode: PlayBlockReason)
        fun onStop(stopRequestId: Byte)
    }

    private var mediationListener: MediationListener? = null


    fun detach() {
        mediator.removeObserver(this)
    }

    fun sendPlayResponse(
        playReqId: Byte
    ) {
        val cmd = PlaybackMessage.FinishPlay(
            playReqId
        )
        mediator.handleCommand(cmd)
    }

    fun sendRecommendRequest(){
       // Sends payload as the source id and keyBytes as the target id; onCommand recognises the
       // matching response by the last byte of its targetAppId.
       val cmd= PlaybackMessage.RequestPlay(
           sourceAppId = RecommendationConstants.payload.toList(),
           targetAppId = ByteConstants.keyBytes.toList(),
           priority = RecommendationConstants.priority,
           ttl = 30000
        )
        mediator.handleCommand(cmd)
    }

    fun setListener(listener: RecommendationEngineImpl) {
        this.mediationListener = listener
    }

    fun attach() {
        mediator.addObserver(this)
    }

    /**
     * 調停のレスポンスを処理する
     */
    override fun onCommand(command: Request2) {
        Logger.d("onMediationResponse: $command")
        when (command) {
            is Request2.RequestPlayResponse -> {
                // Only responses whose targetAppId ends with the same byte as payload are handled;
                // last() throws on an empty list.
                if (command.targetAppId.last() != RecommendationConstants.payload.last()) {
                    return
                }
                when (command.mediationResult) {
                    MediationResult.MEDIATION_RESULT_OK -> {
                        mediationListener?.onOk(command.sessionId)
                    }

                    MediationResult.MEDIATION_RESULT_WAIT -> {
                        // A WAIT with no refusal reason is reported as Unspecified; results other
                        // than OK and WAIT are ignored.
                        mediationListener?.onWait(command.sessionId, command.refusalReason ?: PlayBlockReason.Unspecified)
                    }

                    else -> {
                        //nothing
                    }
                }
            }

            is Request2.Stop -> {
                // Stop is passed on without checking any app id.
                mediationListener?.onStop(command.sessionId)
            }

            else -> {
                //nothing
            }
        }
    }

}
