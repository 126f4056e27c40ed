/*
 * Runs a one-shot demo that waits for the wearer to put the headphones on and then plays two
 * sounds, reporting each step to the listener. start launches a coroutine that holds audio focus
 * and reads the current wear status. If that status is not both-off, it first waits for both sides
 * to come off. Each wait registers a StatusWaiter on the status repository and suspends until a
 * status update passes the check.
 */
package app.demo.gym

import app.renritro.RenriTroObserver
import app.renritro.RenriTroRepo
import app.log.Logger
import demo2.Demo
import domain.model.HpOverallStatus
import domain.model.OnOffState
import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackCommand
import interaction.SoundId
import interaction.SoundPlayer
import kotlin.coroutines.resume
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class WearToPlayDemo(
    private val coroutineScope: CoroutineScope,
    private val listener: WearToPlayDemoListener
) : Demo, KoinComponent {
    private var job: Job? = null
    private var state: WearToPlayDemoState = WearToPlayDemoState.INITIAL
    /**
     * Status captured once at the start of the wait; the wear-on check compares later updates
     * against it.
     */
    private var lastStatus: HpOverallStatus? = null
    /**
     * The single observer currently registered; it is replaced on each wait so at most one is
     * attached.
     */
    private var statusListener: RenriTroObserver? = null

    private val soundPlayer: SoundPlayer by inject()
    private val statusManager: RenriTroRepo by inject()

    /**
     * Cancels the launched job with this message; it does nothing if start was never called.
     */
    override fun cancel(message: String) {
        job?.cancel(CancellationException(message))
    }

    override fun start() {
        Logger.d("startWearToPlayDemo")
        job = coroutineScope.launch {
            try {
                val hasFocus = soundPlayer.requestFocus(false)
                // Without focus the demo ends with no state change and skips abandonFocus.
                if (!hasFocus) {
                    return@launch
                }
                try {
                    ensureWaitWearOnState()
                    val wearOn = awaitWearOn()
                    if (wearOn) {
                        setState(WearToPlayDemoState.PLAY_WEAR_TO_PLAY)
                        // play is a suspend call, so the second sound is requested only after this
                        // call returns.
                        playBtConnectedSoundAsync()
                        playWearToPlaySoundAsync()
                    }
                    setState(WearToPlayDemoState.COMPLETED)
                } finally {
                    soundPlayer.abandonFocus()
                }
            } catch (e: CancellationException) {
                Logger.d(e.toString())
                throw e
            }
        }
    }

    private suspend fun ensureWaitWearOnState() {
        val status = statusManager.getStatus()
        Logger.d("ensureWaitWearOnState L=${status?.isWearLeft}, R=${status?.isWearRight}")
        setLastStatus(status)
        // A null status is not counted as off, so it takes the wait-for-off path. For example,
        // L=ON and R=OFF waits for both OFF, then waits for on.
        if (isWearOFF(status)) {
            setState(WearToPlayDemoState.WAIT_WEAR_ON)
        } else {
            setState(WearToPlayDemoState.WAIT_WEAR_OFF)
            awaitWearOff()
            setState(WearToPlayDemoState.WAIT_WEAR_ON)
        }
    }

    private suspend fun awaitWearOn(): Boolean =
        awaitStatus(checkStatus = { status -> status.isWearOnStatus() })

    private suspend fun awaitWearOff(): Boolean =
        awaitStatus(checkStatus = this::isWearOFF)

    /**
     * Resumes only with true; otherwise the wait ends only by cancellation, which unregisters the
     * observer.
     */
    private suspend fun awaitStatus(checkStatus: (HpOverallStatus) -> Boolean): Boolean {
        return suspendCancellableCoroutine { continuation ->
            statusListener?.let { statusManager.removeObserver(it) }
            statusListener = StatusWaiter(checkStatus, continuation)
            statusListener?.let { statusManager.addObserver(it) }
            continuation.invokeOnCancellation {
                statusListener?.let { statusManager.removeObserver(it) }
            }
        }
    }

    private suspend fun playBtConnectedSoundAsync(): PlaybackAction {
        return soundPlayer.play(PlaybackCommand.AudioPlay(SoundId.BT_CONNECTED_SOUND), null)
    }

    private suspend fun playWearToPlaySoundAsync(): PlaybackAction {
        return soundPlayer.play(
            PlaybackCommand.AudioPlay(SoundId.WEAR_TO_PLAY_DEMO_SOUND),
            AudioSource("wear_move.mp3")
        )
    }

    /**
     * Stores the state and notifies the listener synchronously on the calling thread.
     */
    private fun setState(newState: WearToPlayDemoState) {
        state = newState
        listener.onStateChanged(newState)
    }

    private fun setLastStatus(renriTro: HpOverallStatus?) {
        lastStatus = renriTro
    }

    // If both sides were off or no status was known, either side going on counts; otherwise the last seen status must come back.
    private fun HpOverallStatus?.isWearOnStatus(): Boolean {
        return when {
            lastStatus == null || isWearOFF(lastStatus) -> this?.isWearLeft == OnOffState.ON || this?.isWearRight == OnOffState.ON
            else -> this.isStatusChanged()
        }
    }

    /**
     * True only when both sides report OFF; a null status or any side ON gives false.
     */
    private fun isWearOFF(status: HpOverallStatus?): Boolean =
        status?.isWearLeft == OnOffState.OFF && status.isWearRight == OnOffState.OFF

    /**
     * True when both sides equal the saved status. For example, a saved L=ON, R=OFF matches only a
     * new L=ON, R=OFF.
     */
    private fun HpOverallStatus?.isStatusChanged(): Boolean {
        return this?.isWearLeft == lastStatus?.isWearLeft && this?.isWearRight == lastStatus?.isWearRight
    }

    private inner class StatusWaiter(
        private val checkStatus: (HpOverallStatus) -> Boolean,
        private val continuation: CancellableContinuation<Boolean>
    ) : RenriTroObserver {
        /**
         * Prevents resuming the continuation twice if more matching updates arrive before the
         * observer is removed.
         */
        private val resumed = atomic(false)

        override fun onStatusChanged(newStatus: HpOverallStatus) {
            if (checkStatus(newStatus)) {
                if (resumed.compareAndSet(false, true)) {
                    continuation.resume(true)
                }
                // Removes whichever observer the field currently holds, after each matching
                // update.
                statusListener?.let { statusManager.removeObserver(it) }
            }
        }
    }
}
