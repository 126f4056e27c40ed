/*
 * Runs one notification-training sequence in a coroutine, reporting progress to the listener.
 * start launches the job, which requests audio focus. Unless cancelOnly is set, the job suspends
 * until sendEvent delivers FIRE_OS_NOTIFICATIONS. It then plays spoken texts through the injected
 * SoundPlayer. Each state assignment goes through the setter, so the listener sees every step.
 * Once focus has been gained, it is released in a finally block whether playback finishes, is
 * stopped or is canceled through cancel.
 */
package app.demo.gym

import app.demo.gym.OsNotificationDemoState.CANCELED
import app.demo.gym.OsNotificationDemoState.COMPLETED
import app.demo.gym.OsNotificationDemoState.INITIAL
import app.demo.gym.OsNotificationDemoState.PLAYING_SAMPLE
import app.demo.gym.OsNotificationDemoState.WAITING_CANCEL
import app.demo.gym.OsNotificationDemoState.WAITING_FIRE_OS_NOTIFICATIONS
import app.demomode.DemoTriggerEvent
import app.demomode.DemoTriggerEvent.FIRE_OS_NOTIFICATIONS
import app.log.Logger
import demo2.Demo
import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackAction.Stop
import interaction.PlaybackAction.Timeout
import interaction.PlaybackCommand.SpeakOnly
import interaction.SoundPlayer
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import localization.Localizer
import localization.TextKey.OS_NOTIFICATION_DEMO_CANCEL_TRAINING
import localization.TextKey.OS_NOTIFICATION_DEMO_DESCRIPTION
import localization.TextKey.OS_NOTIFICATION_DEMO_SAMPLE
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Demo that plays a sample OS notification, a description and a cancel training text.
 */
class OsNotificationDemo(
    private val coroutineScope: CoroutineScope,
    private val cancelOnly: Boolean,
    private val listener: OsNotificationDemoListener
    ): Demo, KoinComponent {

  private val playerLazy = inject<SoundPlayer>()
  private val textResourcesLazy: Lazy<Localizer> = inject()
  /**
   * The initializer writes the backing field directly, so INITIAL is never reported; every later
   * assignment notifies the listener, even when the value is unchanged.
   */
  private var state = INITIAL
    set(value) {
      field = value
      listener.onStateChanged(value, cancelOnly)
    }

  /**
   * Stays null until start runs, so an earlier cancel does nothing.
   */
  private var job: Job? = null

  override fun start() {
    Logger.logcat("startOsNotificationDemo")

    job = coroutineScope.launch {
      try {

        // Request audio focus for playing notifications
        if (!player.requestFocus(false)) {
          // Could not gain audio focus
          return@launch;
        }

        try {
          if (!cancelOnly) {
            // Wait until the notifications are triggered
            state = WAITING_FIRE_OS_NOTIFICATIONS
            waitForFireEvent() // fires with sendEvent(DemoTriggerEvent.FIRE_OS_NOTIFICATIONS)
          }
          state = PLAYING_SAMPLE
          val result = playSampleNotification()
          // Only Stop and Timeout lead to a final state; any other action leaves the state as
          // playSampleNotification last set it, such as WAITING_CANCEL.
          when (result) {
            Stop -> state = CANCELED
            Timeout -> state = COMPLETED
            else -> {} // nothing
          }
        } finally {
          // Audio focus only needs to be available during the notification sample
          player.abandonFocus()
        }
      } catch (throwable: CancellationException) {
        // Rethrowing keeps the coroutine finishing as canceled; the inner finally has already
        // released focus by this point.
        Logger.logcat(throwable.toString())
        throw throwable
      }
    }
  }



  override fun cancel(message: String) {
    // Cancellation reaches whichever cancellable suspension is active, such as waitForFireEvent or
    // delay.
    job?.cancel(CancellationException(message))
  }

  private val player : SoundPlayer by playerLazy

  private val textResources by textResourcesLazy

  /**
   * Holds the continuation of the coroutine waiting in waitForFireEvent, or null when nothing
   * waits.
   */
  private var pendingContinuation: AtomicRef<Continuation<Unit>?> = atomic(null)

  /**
   * When not cancelOnly, the order is: sample with jingle, a 3000 ms pause, description without
   * jingle, then cancel text with jingle. With cancelOnly, it starts at the description. A Stop
   * from any part ends the sequence early.
   */
  private suspend fun playSampleNotification(): PlaybackAction {
    // Play the sample notification with jingle and speech
    if (!cancelOnly) {
      val sampleSpeech = textResources.localize(OS_NOTIFICATION_DEMO_SAMPLE)
      val result = playNotificationText(sampleSpeech, true)
      if (result == Stop) {
        return Stop // user has canceled
      }
      delay(POST_NOTIFICATION_DELAY)
    }
    // Play description without jingle
    state = WAITING_CANCEL
    val descriptionSpeech = textResources.localize(OS_NOTIFICATION_DEMO_DESCRIPTION)
    val result = playNotificationText(descriptionSpeech, false)
    if (result == Stop) {
      return Stop // user has canceled
    }
    // With a count of 3 and a localized text X, this builds "X X X", played as one utterance.
    val cancelNotification =
      (0..<CANCEL_NOTIFICATION_COUNT).joinToString(separator = " ") {
        textResources.localize(OS_NOTIFICATION_DEMO_CANCEL_TRAINING)
      }

    // Play the cancel notifications
    return playNotificationText(cancelNotification, true)
  }

  private suspend fun playNotificationText(text: String, jingle: Boolean): PlaybackAction {
    return if (jingle) {
      // The jingle is passed as the AudioSource; without it, null is passed and only the speech
      // plays.
      player.play(SpeakOnly(text, false), AudioSource("osnotification.mp3"))
    } else {
      player.play(SpeakOnly(text, false), null)
    }
  }

  /** Suspends execution until [sendEvent] is called with [DemoTriggerEvent.FIRE_OS_NOTIFICATIONS]. */
  private suspend fun waitForFireEvent() =
    suspendCancellableCoroutine<Unit> { continuation ->
      // store the continuation so that sendEvent can resume it
      if (!pendingContinuation.compareAndSet(null, continuation)) {
        // The new continuation is not stored here, so sendEvent can resume only the earlier one.
        Logger.logcat("Invalid state: continuation is already set")
      }
      // Compare-and-set clears the slot only if it still holds this continuation, so a newer
      // waiter is never removed.
      continuation.invokeOnCancellation { pendingContinuation.compareAndSet(continuation, null) }
    }


  override fun sendEvent(event: DemoTriggerEvent) {
    Logger.logcat("sendEvent: $event")
    when (event) {
      FIRE_OS_NOTIFICATIONS -> {
        // getAndSet takes the continuation out atomically, so concurrent events resume it at most
        // once; an event arriving with nothing waiting is dropped.
        val continuation = pendingContinuation.getAndSet(null)
        continuation?.resume(Unit)
      }
      else -> {}
    }
  }

  companion object {
    // Time in milliseconds to wait after the sample notification
    private const val POST_NOTIFICATION_DELAY = 3000L

    // Number of repetitions to say cancelNotification
    private const val CANCEL_NOTIFICATION_COUNT = 3
  }
}
