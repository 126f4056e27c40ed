/*
 * Runs recommendations through mediation. recommend keeps the request as pending and asks for play
 * permission, onOk plays the pending item through RecommendationExecutor in a main-scope
 * coroutine, and onStop cancels that coroutine. pendingRecommendation is shared between recommend
 * and that coroutine, and lock guards its updates. No request is sent once the store reports a
 * recommendation for today, and each granted play saves the date. attach must run before
 * recommend, or the OK response never reaches this class.
 */
package recommendation2

import app.log.Logger
import app.mediation.MediationManager
import app.mediation.PlayBlockReason
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import recommendation.RecommendedDateStore

internal class RecommendationEngineImpl(
    mediator: MediationManager,
    recommendationExecutor: RecommendationExecutor,
    recommendationEngineRepo: RecommendedDateStore
) : RecommendationEngine, MediationAdapter.MediationListener, KoinComponent {
    private val repo = recommendationEngineRepo
    private val mediation = MediationAdapter(mediator)
    private var pendingRecommendation: Pair<RecommendData, RecommendResultListener>? = null
    private val executor = recommendationExecutor
    private val lock = Any()
    private var playJob: Job? = null

    override fun detach() {
        mediation.detach()
    }

    override fun attach() {
        mediation.attach()
        mediation.setListener(this)
    }


    /**
     * Keeps the new request unless the pending one has a smaller priority value: with pending 2
     * and new 1 the new one replaces it, with pending 1 and new 3 the old one stays, and on equal
     * values the newer one wins.
     */
    private fun storePending(recommendData: RecommendData, result_listener: RecommendResultListener) {
        val pending = pendingRecommendation
        if (pending != null) {
            if (pending.first.recommendPriority >= recommendData.recommendPriority) {
               // ステートには新しい値をセットする
                pendingRecommendation = Pair(recommendData, result_listener)
            }
        } else {
            pendingRecommendation=Pair(recommendData, result_listener)
        }
    }

    override fun recommend(
        recommendData: RecommendData,
        recommendResultListener: RecommendResultListener
    ) {
        synchronized(lock) {
            if (!repo.isRecommendedToday()) {
                storePending(recommendData, recommendResultListener)
                // A request is sent even when storePending kept the older item.
                mediation.sendRecommendRequest()
            } else {
                Logger.d("Scenario is already recommended today. Skip recommendScenario.")
            }
        }
    }

    override fun onOk(playReqId: Byte) {
        playJob = MainScope().launch {
            val pending = pendingRecommendation
            try {
                if (pending != null) {

                    try {
                        executor.execute(
                            pending.first,
                            pending.second
                        )
                    } catch (e: CancellationException) {
                        Logger.d("Recommendation is cancelled: ${e}")
                        pending.second.onDismissed()
                    }
                }

            } finally {
                // Runs after success, rejection, cancellation or an empty pending slot, so
                // mediation gets the finish message and the date is saved.
                mediation.sendPlayResponse(playReqId)
                repo.saveRecommendedDate()
                synchronized(lock) {
                    // Identity check: a newer recommendation stored while this one played stays
                    // pending.
                    if (pendingRecommendation === pending) {
                        pendingRecommendation = null
                    }
                }
            }
        }
    }

    override fun onWait(playReqId: Byte, reasonCode: PlayBlockReason) {
        Logger.d("onReceiveRequestPlayResponseWait: reason $reasonCode")
    }

    override fun onStop(stopRequestId: Byte) {
        Logger.d("onReceivedStop")
        MainScope().launch {
            // Cancelling playJob reaches the executor, which stops the player and rethrows; the
            // catch in onOk then calls onDismissed.
            delay(50)
            playJob?.cancel()
            playJob = null
        }
    }
}
