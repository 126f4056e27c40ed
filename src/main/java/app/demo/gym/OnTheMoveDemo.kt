/*
 * Runs a demo that waits for the user to go from standing to walking, then plays a sound after a
 * delay. start launches one coroutine that takes audio focus, turns ActivityTracker callbacks into
 * a suspending wait, and reports each stage to the listener through the state setter. Focus is
 * released in a finally block whether the run completes or is cancelled.
 */
package app.demo.gym

import activity.tracking.ActivityChangeListener
import activity.tracking.ActivityTracker
import activity.tracking.ActivityType
import app.log.Logger
import demo2.Demo
import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackCommand
import interaction.SoundId
import interaction.SoundPlayer
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OnTheMoveDemo(
    private val coroutineScope: CoroutineScope,
    private val listener: DemoStateListener,
    private val activityRepo: ActivityTracker,
    private val playMusicDelayMillis: Long = 2000L
) : Demo, KoinComponent {
    private val soundPlayer: SoundPlayer by inject()
    private var job: Job? = null
    private var state: DemoState = DemoState.INITIAL
        set(value) {
            field = value
            listener.onStateChanged(this.state)
        }
    /**
     * Listener registered by the latest waitUntilWalking call, kept so a repeat call can
     * unregister the previous one first.
     */
    private var activityListener: ActivityChangeListener? = null

    /**
     * Does nothing if start was never called, and a finished job ignores the cancellation.
     */
    override fun cancel(message: String) {
        val reason = CancellationException(message)
        job?.cancel(reason)
    }

    override fun start() {
        Logger.d("startOnTheMoveDemo")
        job = coroutineScope.launch {
            try {
                // Without focus the run ends at once, so state stays INITIAL and the listener is
                // never called.
                if (!soundPlayer.requestFocus(false)) return@launch
                try {
                    state = DemoState.WAIT_ON_THE_MOVE
                    if (waitUntilWalking()) {
                        delay(playMusicDelayMillis) // coroutine can be cancelled here
                        state = DemoState.PLAYING_MUSIC
                        playMoveSound()
                    }
                    state = DemoState.COMPLETED
                } finally {
                    soundPlayer.abandonFocus()
                }
            } catch (throwable: CancellationException) {
                Logger.d(throwable.toString())
                // Rethrown so the coroutine still ends as cancelled; logging is the only extra
                // effect.
                throw throwable
            }
        }
    }

    private suspend fun playMoveSound(): PlaybackAction {
        return soundPlayer.play(
            PlaybackCommand.AudioPlay(SoundId.ON_THE_MOVE_DEMO_SOUND),
            AudioSource("wear_move.mp3")
        )
    }

    private suspend fun waitUntilWalking(): Boolean = suspendCancellableCoroutine { continuation ->
        activityListener?.let { activityRepo.removeListener(it) }
        activityListener = object : ActivityChangeListener {
            private var resumed = atomic(false)
            override fun onActivityChanged(previousActivity: ActivityType, newActivity: ActivityType) {
                Logger.d("$previousActivity -> $newActivity")
                // Only a STAY to WALK change ends the wait; every other change is just logged.
                if (previousActivity == ActivityType.STAY && newActivity == ActivityType.WALK) {
                    // The flag stops a second matching callback from resuming the continuation
                    // twice, which would throw.
                    if (resumed.compareAndSet(false, true)) {
                        continuation.resume(true)
                    }
                    activityListener?.let { activityRepo.removeListener(it) }
                }
            }
        }
        activityListener?.let { activityRepo.addListener(it) }
        // Unregisters the tracker listener so it cannot fire after the waiting coroutine is
        // cancelled.
        continuation.invokeOnCancellation {
            activityListener?.let {
                activityRepo.removeListener(it)
                Logger.d("job is canceled")
            }
        }
    }

}
