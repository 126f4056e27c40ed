/*
 * Runs a running demo as a coroutine. Once audio focus is granted, it waits for a START_RUNNING
 * event, pauses, plays a sound and then releases focus. Each step is reported to the listener
 * through the state setter. sendEvent wakes the waiting coroutine through the shared continuation
 * reference, and cancel stops the job at whatever step it has reached.
 */
package app.demo.gym

import demo2.Demo
import app.demomode.DemoTriggerEvent
import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackCommand
import interaction.SoundId
import interaction.SoundPlayer
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.log.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RunningDemo(
    private val coroutineScope: CoroutineScope,
    private val listener: RunningDemoListener,
    private val playMusicDelayMillis: Long = 3000L
) : Demo, KoinComponent {
    private var job: Job? = null
    /**
     * Every assignment calls the listener, even when the value is unchanged; the initial INITIAL
     * is never reported because the initializer bypasses the setter.
     */
    private var state = RunningDemoState.INITIAL
        set(value) {
            field = value
            listener.onStateChanged(value)
        }
    private val player by inject<SoundPlayer>()
    /**
     * Holds the continuation of a suspended awaitStart, or null when nothing is waiting; an event
     * that arrives while this is null is dropped, not queued.
     */
    private val continuation = AtomicReference<CancellableContinuation<Unit>?>(null)

    private suspend fun playDemoSound(): PlaybackAction {
        return player.play(
            PlaybackCommand.AudioPlay(SoundId.RUNNING_DEMO_SOUND),
            AudioSource("wear_move.mp3")
        )
    }

    // Suspends until sendEvent receives START_RUNNING.
    private suspend fun awaitStart() {
        suspendCancellableCoroutine<Unit> {
            if (!continuation.compareAndSet(null, it)) {
                Logger.debug { "Invalid state: continuation is already set" }
            }
            // Clears the slot only if it still holds this continuation, so a cancelled wait cannot
            // wipe a newer one.
            it.invokeOnCancellation { _ -> continuation.compareAndSet(it, null) }
        }
    }

    override fun sendEvent(event: DemoTriggerEvent) {
        Logger.debug { "sendEvent: $event" }
        when (event) {
            DemoTriggerEvent.START_RUNNING -> {
                // getAndSet removes the waiter before resuming it, so repeated events resume it
                // only once.
                continuation.getAndSet(null)?.resume(Unit)
            }

            else -> {}
        }
    }

    override fun cancel(message: String) {
        // Before start has run, job is null and this does nothing.
        job?.cancel(CancellationException(message))
    }

    override fun start() {
        Logger.debug { "RunningDemo" }
        job = coroutineScope.launch {
            try {
                val isAvailableImmediately = player.requestFocus(false)
                // If focus is refused, the coroutine ends at once, state stays INITIAL, and
                // abandonFocus is never called.
                if (isAvailableImmediately) {
                    try {
                        state = RunningDemoState.WAIT_RUNNING
                        awaitStart()
                        state = RunningDemoState.RUNNING
                        // With the default of 3000, PLAYING_MUSIC follows RUNNING three seconds
                        // later.
                        delay(timeMillis = playMusicDelayMillis)
                        state = RunningDemoState.PLAYING_MUSIC
                        playDemoSound()
                        state = RunningDemoState.COMPLETED
                    } finally {
                        // Runs on completion and on cancellation, so focus granted above is given
                        // back either way.
                        player.abandonFocus()
                    }
                }
            } catch (e: CancellationException) {
                Logger.debug { e.toString() }
                throw e
            }
        }
    }
}
