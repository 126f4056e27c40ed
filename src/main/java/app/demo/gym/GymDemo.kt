/*
 * Runs the gym demo as one coroutine: it takes audio focus, reports GO_TO_GYM, suspends until an
 * ARRIVE_GYM event arrives through sendEvent, then plays the demo sound and reports COMPLETED. The
 * atomic pendingContinuation is the link between sendEvent and the suspended awaitArrival, so
 * start must already be waiting for the event to count. cancel stops the launched job, which ends
 * either wait and still releases focus.
 */
package app.demo.gym

import app.demomode.DemoTriggerEvent
import app.log.Logger
import demo2.Demo
import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackCommand
import interaction.SoundId
import interaction.SoundPlayer
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class GymDemo(
    private val coroutineScope: CoroutineScope,
    private val listener: StateListener
) : Demo, KoinComponent {
    private val soundPlayer: SoundPlayer by inject()
    /**
     * Holds the continuation of the suspended awaitArrival; sendEvent takes it with getAndSet and
     * awaitArrival stores it with compareAndSet, so one continuation is never resumed twice.
     */
    private val pendingContinuation = atomic<Continuation<Unit>?>(null)
    private var state = GymState.INITIAL
    /**
     * Stays null until start runs, so cancel before start does nothing.
     */
    private var playJob: Job? = null

    override fun sendEvent(event: DemoTriggerEvent) {
        Logger.debug("sendEvent: $event")
        // Other events are only logged; an ARRIVE_GYM that comes while nothing is waiting finds
        // null and is dropped, not remembered for later.
        if (event == DemoTriggerEvent.ARRIVE_GYM) {
            // ユーザの入力を待っているsuspends中断のcontinuationを再開
            pendingContinuation.getAndSet(null)?.resume(Unit)
        }
    }

    override fun cancel(message: String) {
        // Cancelling interrupts awaitArrival or play at its suspension point, and the finally in
        // start still abandons focus.
        playJob?.cancel(CancellationException(message))
    }

    override fun start() {
        Logger.debug("GymDemo")
        playJob = coroutineScope.launch {
            try {
                // If focus is refused the demo ends with no state change, and abandonFocus is
                // skipped because the inner try is never entered.
                val ok = soundPlayer.requestFocus(false)
                if (!ok) return@launch
                try {
                    setState(GymState.GO_TO_GYM)
                    awaitArrival()

                    setState(GymState.PLAYING_MUSIC)
                    playSound()

                    setState(GymState.COMPLETED)
                } finally {
                    // Runs on completion, on cancellation and on any exception from play, so focus
                    // is released on every path after it was granted.
                    soundPlayer.abandonFocus()
                }
            } catch (e: CancellationException) {
                // Logs the cancellation and rethrows it so the coroutine still finishes as
                // cancelled.
                val s = e.toString()
                Logger.debug(s)
                throw e
            }
        }
    }

    private fun setState(newState: GymState) {
        state = newState
        listener.onStateChanged(newState)
    }

    private suspend fun awaitArrival() =
        // サスペンド関数で、ユーザの入力を待つ
        suspendCancellableCoroutine<Unit> { // 現在のcontinuationを取得
            // Stores the continuation only when the slot is empty; otherwise it is only logged,
            // and that continuation can then end only by cancellation.
            if (!pendingContinuation.compareAndSet(null, it)) {
                Logger.debug("Invalid state: continuation is already set")
            }
            // Clears the slot only if it still holds this continuation, so a later awaitArrival
            // can register again.
            it.invokeOnCancellation { _ -> pendingContinuation.compareAndSet(it, null) }
        }

    /**
     * Returns the PlaybackAction from play, though start ignores it.
     */
    private suspend fun playSound(): PlaybackAction {
        return soundPlayer.play(
            PlaybackCommand.AudioPlay(SoundId.GYM_DEMO_SOUND),
            AudioSource("wear_move.mp3")
        )
    }
}
