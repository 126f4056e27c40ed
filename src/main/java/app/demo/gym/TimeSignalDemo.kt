/*
 * Plays a spoken time signal as a demo. After audio focus is granted, a coroutine waits for an
 * ON_THE_HOUR event, speaks localized text with a sound file and then releases focus. Progress
 * goes to the listener through the state setter. sendEvent wakes the waiting coroutine through the
 * shared continuation, and cancel stops the job at any step.
 */
package app.demo.gym

import demo2.Demo
import app.demomode.DemoTriggerEvent
import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackCommand
import interaction.SoundPlayer
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import localization.Localizer
import localization.TextKey
import app.log.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TimeSignalDemo(
    private val coroutineScope: CoroutineScope,
    private val listener: TimeSignalDemoListener
) : Demo, KoinComponent {
    private var job: Job? = null
    /**
     * Each assignment notifies the listener; INITIAL is never reported because the initializer
     * bypasses the setter.
     */
    private var state = TimeSignalDemoState.INITIAL
        set(value) {
            field = value
            listener.onStateChanged(value)
        }
    private val player by inject<SoundPlayer>()
    private val settings by inject<Localizer>()
    /**
     * Non-null only while awaitHour is suspended, so an ON_THE_HOUR event sent at any other time
     * has no effect.
     */
    private val continuation = AtomicReference<CancellableContinuation<Unit>?>(null)

    private suspend fun playTimeSignal(): PlaybackAction {
        return player.play(
            PlaybackCommand.SpeakOnly(settings.localize(TextKey.TIME_SIGNAL_DEMO), false),
            AudioSource("time_signal.mp3")
        )
    }

    // Suspends until sendEvent receives ON_THE_HOUR.
    private suspend fun awaitHour() {
        suspendCancellableCoroutine<Unit> {
            if (!continuation.compareAndSet(null, it)) {
                Logger.debug { "Invalid state: continuation is already set" }
            }
            // Removes the stored continuation on cancellation only if it is still this one.
            it.invokeOnCancellation { _ -> continuation.compareAndSet(it, null) }
        }
    }

    override fun sendEvent(event: DemoTriggerEvent) {
        Logger.debug { "sendEvent: $event" }
        when (event) {
            DemoTriggerEvent.ON_THE_HOUR -> {
                // Taking the waiter out before resuming it means a second ON_THE_HOUR finds null
                // and does nothing.
                continuation.getAndSet(null)?.resume(Unit)
            }

            else -> {}
        }
    }

    override fun cancel(message: String) {
        job?.cancel(CancellationException(message))
    }

    override fun start() {
        Logger.debug { "TimeSignalDemo" }
        job = coroutineScope.launch {
            try {
                val isAvailableImmediately = player.requestFocus(false)
                // Without immediate focus, the coroutine finishes at once and state stays INITIAL.
                if (isAvailableImmediately) {
                    try {
                        state = TimeSignalDemoState.WAITING_ON_THE_HOUR
                        awaitHour()
                        state = TimeSignalDemoState.PLAYING_TIME_SIGNAL
                        playTimeSignal()
                        state = TimeSignalDemoState.COMPLETED
                    } finally {
                        // Reached on completion or cancellation, so focus is released whenever it
                        // was granted.
                        player.abandonFocus()
                    }
                }
            } catch (e: CancellationException) {
                // Logs the exception, such as the one built from the message passed to cancel,
                // then rethrows it so the job still ends as cancelled.
                Logger.debug { e.toString() }
                throw e
            }
        }
    }
}
