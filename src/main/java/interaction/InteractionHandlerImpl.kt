/*
 * Runs interactive audio prompts on headphones over BLE and returns the listener's answer to a
 * suspended caller. play and playSequence go through startInteractionInternal, which only runs
 * while audio focus is granted and not lost. It launches a coroutine that builds a plugin, asks
 * the headphones for an interaction mode, waits for the reply and then starts the plugin. The
 * caller stays suspended until the plugin reports an action. The mode handshake is an atomic state
 * machine in interactionState, which enableInteraction, the BLE response handler, a two-second
 * timeout and disableInteraction move between states. setup registers the listeners that deliver
 * replies, and cleanup removes them.
 */
package interaction

import app.audiofocus.AudioFocusHandler
import app.audiofocus.FocusListener
import app.ble.command.HeadphoneMessage
import app.ble3.BleController
import app.ble3.ConnectionListener
import app.log.Logger.logD
import app.log.Logger.v as logV
import app.log.Logger.warn as logW
import app.log.TagLogger.logPerformance
import domain.model.SpeechState
import oblerex.InteractionPlugin
import oblerex.InteractionPluginFactory
import kotlin.coroutines.resume
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.component.KoinComponent
import speech.engine.SpeechEngine

public class InteractionHandlerImpl(
  private val bleConnectionManager: BleController,
  private val ttsEngine: SpeechEngine,
  private val audioFocusHelper: AudioFocusHandler,
) : SoundPlayer, KoinComponent {
  /**
   * Each path that ends a session sets this to null before stopping or cancelling it, so a second
   * ending path finds null and does nothing.
   */
  private var interactionSession: InteractionPlugin? = null

  /**
   * Both flags gate startInteractionInternal. Only requestFocus sets this one, and abandonFocus
   * clears it.
   */
  private var audioFocusEnabled: Boolean = false
  private var audioFocusLost: Boolean = false

  /**
   * Holds the session coroutine launched by startInteractionInternal, so a new start or
   * stopInteraction can cancel the previous one.
   */
  private var timeoutJob: Job? = null

  /**
   * Only three message kinds are handled. The mode response feeds the handshake state machine, and
   * every other message is ignored.
   */
  private val bleCommandListener: ConnectionListener = object : ConnectionListener {
    override fun onCommand(command: HeadphoneMessage) {
      when (command) {
        is HeadphoneMessage.InteractionModeChangedEvent -> {
          logD { "Interaction mode changed = $command" }
        }
        is HeadphoneMessage.SetInteractionModeResponse -> {
          logD { "InteractionHandler SetInteractionModeResponse = ${command.success} ${command.mode}" }
          processSetInteractionModeResponse(command)
        }
        is HeadphoneMessage.InteractionEvent -> {
          logD { "Interaction command received = $command" }
          // A button event is dropped when no session is active.
          interactionSession?.onInteractionEvent(command.interactionType)
        }
        else -> return
      }
    }
  }

  private val audioFocusListener: FocusListener = object : FocusListener {
    override fun onFocusLost() {
      // Setting this flag makes later starts return Start without playing, until requestFocus or
      // abandonFocus resets it.
      audioFocusLost = true
      interactionSession?.let {
        interactionSession = null
        disableInteraction()
        it.stop()
      }
    }
  }

  /**
   * Skipping initialisation when the engine already reports ready keeps a repeated setup from
   * initialising it twice.
   */
  private fun initTts() {
    if (ttsEngine.isReady()) {
      logW { "Trying to init TTS engine when already active, skipping init" }
      return
    }
    ttsEngine.initialize()
  }

  private fun cancelTimeoutJob() {
    timeoutJob?.let {
      if (it.isActive) {
        it.cancel()
      }
    }
    timeoutJob = null
  }

  private fun shutdownTts() {
    ttsEngine.shutdown()
  }

  /**
   * Suspends until the plugin's onAction resumes the continuation with its action. Without usable
   * focus, it sends NORMAL and returns Start at once, which playSequence treats as terminal.
   */
  private suspend fun startInteractionInternal(
    pluginType: PlaybackCommand,
    interactionSound: SoundSource?,
    isContinuation: Boolean
  ): PlaybackAction {
    return if (audioFocusEnabled && !audioFocusLost) {
      suspendCancellableCoroutine {
        logPerformance("Interaction", remarks = "startInteraction")
        cancelTimeoutJob()
        // The previous session coroutine is cancelled first, so only one session coroutine runs at
        // a time.
        timeoutJob = MainScope().launch {

          val sessionListener = object : PlaybackListener {
            // onAction may run more than once, but only the first call resumes the caller. Later
            // calls can still disable interaction.
            private val resumed = atomic(false)

            override fun onFinished() {
              logD { "Interaction started" }
            }

            override fun onAction(interactionResult: PlaybackAction) {
              logD { "Interaction finished" }
              logPerformance("Interaction", remarks = "onFinishInteraction")
              // In a sequence, the headphones stay in interaction mode between steps, and only the
              // last step sends NORMAL.
              if (!isContinuation) {
                disableInteraction()
              }

              if (resumed.compareAndSet(false, true)) {
                it.resume(interactionResult)
              }
            }
          }

          val interactionSession =
            InteractionPluginFactory.createPlugin(
              pluginType = pluginType,
              interactionSound = interactionSound,
              pluginStatusCallback = sessionListener,
              ttsEngine = ttsEngine
            )

          this@InteractionHandlerImpl.interactionSession = interactionSession

          // Включение режима интеракции и запуск сессии
          when (pluginType) {
            is PlaybackCommand.AudioPlay, PlaybackCommand.Cancel, is PlaybackCommand.SpeakOnly -> {
              // The PlayResult of the handshake is discarded. startInteraction runs once it
              // resolves, whether the result is SUCCESS, FAIL, TIMEOUT or UNKNOWN.
              enableInteraction(SpeechState.INTERACTION_NO_ONLY)
            }
            is PlaybackCommand.YesNoCancel, is PlaybackCommand.MediaPlaybackOverride -> {
              enableInteraction(SpeechState.INTERACTION)
            }
          }
          interactionSession.startInteraction()
        }

        // Обработка Coroutine cancellation
        it.invokeOnCancellation {
          // Cancelling the caller runs stopInteraction(), which drops the session, sends NORMAL
          // mode, cancels the session and cancels the launched job.
          stopInteraction()
        }
      }
    } else {
      disableInteraction()
      PlaybackAction.Start
    }
  }

  /**
   * If the state is still TryEnable 2000 ms after the request, the waiting enableInteraction is
   * resumed with TIMEOUT and the state returns to Idle. The compareAndSet loop re-reads the state
   * when another thread changed it in between.
   */
  private fun startTimeoutJob(): Job {
    return MainScope().launch {
      delay(2000L)
      while (true) {
        val currentState = interactionState.value

        var nextState: EnableState = currentState

        logD { "SetInteractionMode command timeout = ${interactionState.value}" }
        when(currentState) {
          is EnableState.TryEnable -> {
            currentState.continuation.resume(PlayResult.TIMEOUT)
            logW { "Interaction timeout" }
            nextState = EnableState.Idle
          }
          else -> {
            logD { "already resumed" }
            // уже обработан
          }
        }

        if (interactionState.compareAndSet(currentState, nextState)) {
          break
        }
      }
    }
  }

  private fun disableInteraction() {
    logD { "disableInteraction" }
    setInteractionMode(SpeechState.NORMAL)
    // Writes Idle directly rather than through compareAndSet, so the next enableInteraction can
    // start a fresh handshake.
    interactionState.value = EnableState.Idle
  }

  private fun setInteractionMode(mode: SpeechState) {
    bleConnectionManager.sendCommand(HeadphoneMessage.SetInteractionMode(mode))
  }

  /**
   * Sends the mode first, then parks the caller as TryEnable with retryCount 0, but only when the
   * state is Idle. For example, a reply at 1.5 s resumes it with SUCCESS; with no reply, the
   * timeout resumes it with TIMEOUT at 2 s.
   */
  private suspend fun enableInteraction(interactionMode: SpeechState): PlayResult {
    logD { "enableInteraction" }
    setInteractionMode(interactionMode)

    var enableTimeoutJob: Job? = null
    val result = suspendCancellableCoroutine<PlayResult> {
      // Записываем continuation
      while (true) {
        val currentState = interactionState.value
        val nextState: EnableState = if (currentState == EnableState.Idle) {
          EnableState.TryEnable(it, 0)
        } else {
          logD { "Invalid state: $currentState" }
          currentState
        }

        if (interactionState.compareAndSet(currentState, nextState)) {
          break
        }
      }

      // A state other than TryEnable, such as Done left by an earlier sequence step, resumes the
      // caller with UNKNOWN at once, without starting a timeout.
      if (interactionState.value !is EnableState.TryEnable) {
        logD { "InteractionHandler is invalid state, but resume interaction" }
        it.resume(PlayResult.UNKNOWN)
      } else {
        val timeoutJob = startTimeoutJob()
        enableTimeoutJob = timeoutJob

        it.invokeOnCancellation {
          logD { "cancel timeoutJob" }
          timeoutJob.cancel()
        }
      }
    }
    // Stops the timeout after a reply has resolved the handshake. The variable is null on the
    // UNKNOWN path.
    enableTimeoutJob?.cancel()
    return result
  }

  /**
   * Shared by the BLE callback, the timeout coroutine and enableInteraction. Every transition
   * except the one in disableInteraction uses a compareAndSet retry loop.
   */
  private val interactionState = atomic<EnableState>(EnableState.Idle)

  /**
   * Replies are ignored in Idle or Done. A failure with retryCount 0 resends the mode and sets
   * retryCount to 1, and a second failure resumes FAIL. A success resumes SUCCESS (state Done)
   * when the mode is one of the three interaction modes, otherwise UNKNOWN (state Idle).
   */
  private fun processSetInteractionModeResponse(command: HeadphoneMessage.SetInteractionModeResponse) {
    while (true) {
      val currentState = interactionState.value

      var nextState: EnableState = currentState


      if (currentState == EnableState.Done || currentState == EnableState.Idle) {
        logD { "enableInteractionState is $currentState. Ignore $command" }
      } else if (currentState is EnableState.TryEnable) {
        nextState =
          if (!command.success) {
            if (currentState.retryCount >= 1) {
              logW { "enableInteraction retryCount=threshold: retryCount = ${currentState.retryCount}" }
              logD { "enableInteraction is failed: retryCount = ${currentState.retryCount}" }
              currentState.continuation.resume(PlayResult.FAIL)
              EnableState.Idle
            } else {
              logD { "Retry enableInteraction: retryCount = ${currentState.retryCount}" }
              // Resends the mode echoed in the reply, not necessarily the mode originally
              // requested.
              setInteractionMode(command.mode)
              EnableState.TryEnable(currentState.continuation, currentState.retryCount + 1)
            }
          } else {
            if (command.mode in listOf(
                SpeechState.INTERACTION,
                SpeechState.INTERACTION_YES_ONLY,
                SpeechState.INTERACTION_NO_ONLY
              )
            ) {
              currentState.continuation.resume(PlayResult.SUCCESS)
              EnableState.Done
            } else {
              currentState.continuation.resume(PlayResult.UNKNOWN)
              EnableState.Idle
            }
          }
      }

      if (interactionState.compareAndSet(currentState, nextState)) {
        break
      }
    }
  }

  /**
   * Undoes setup in the same pairing, then shuts the TTS engine down.
   */
  override fun cleanup() {
    logV { "cleanup" }
    bleConnectionManager.removeConnectionListener(bleCommandListener)
    audioFocusHelper.setListener(null)
    shutdownTts()
  }

  /**
   * Registers the focus and BLE listeners and starts TTS; cleanup() removes the same listeners and
   * shuts TTS down.
   */
  override fun setup() {
    logV { "setup" }
    audioFocusHelper.setListener(audioFocusListener)
    bleConnectionManager.setConnectionListener(bleCommandListener)
    initTts()
  }

  /**
   * Also runs when a suspended caller is cancelled. It cancels the plugin, unlike the focus paths,
   * which call stop.
   */
  override fun stopInteraction() {
    logD { "stopInteraction" }

    interactionSession?.let {
      interactionSession = null
      disableInteraction()
      it.cancel()
    }

    cancelTimeoutJob()
  }

  override fun requestFocus(mayDuck: Boolean): Boolean {
    val focusGranted = audioFocusHelper.request(mayDuck)
    // Any earlier focus loss is forgotten, and the enabled flag follows the latest grant.
    audioFocusLost = false
    audioFocusEnabled = focusGranted
    return focusGranted
  }

  override fun abandonFocus() {
    audioFocusHelper.abandon()
    audioFocusLost = false
    audioFocusEnabled = false


    // Ends an active session the same way focus loss does.
    interactionSession?.let {
      interactionSession = null
      disableInteraction()
      it.stop()
    }
  }

  override fun isPlaying(): Boolean {
    // Reports the focus flag, not whether a session is running.
    return audioFocusEnabled
  }

  override suspend fun play(pluginType: PlaybackCommand, interactionSound: SoundSource?): PlaybackAction {
    logD {
      "startInteraction: isAudioFocusEnabled=$audioFocusEnabled isAudioFocusLost=$audioFocusLost"
    }
    return startInteractionInternal(
      pluginType,
      interactionSound,
      false
    )
  }

  override fun isReady(): Boolean {
    // Has the side effect of requesting focus with ducking allowed.
    return requestFocus(true)
  }

  override suspend fun playSequence(plugins: List<Pair<PlaybackCommand, SoundSource?>>): PlaybackAction {
    // An empty list returns Cancel without running anything.
    var result: PlaybackAction = PlaybackAction.Cancel
    plugins.forEachIndexed { index, (currentPlugin, sound) ->
      result = startInteractionInternal(
        currentPlugin,
        sound,
        index != plugins.size - 1
      )

      // Stop or Start ends the sequence early. For example, if step two of three returns Stop,
      // step three never runs.
      if (result == PlaybackAction.Stop || result == PlaybackAction.Start) {
        return result
      }
    }
    return result
  }

  companion object
}
