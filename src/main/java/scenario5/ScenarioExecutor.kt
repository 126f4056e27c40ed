/*
 * Runs a scenario notification's action and reports one ScenarioResult per run to the registered
 * listener. executeScenario passes the action to processNotification, which routes audio actions
 * to AutoPlayActionExecutor, command actions to the Bluetooth dispatcher and music actions to
 * ScenarioActionHandler. An audio callback can hand back a follow-up action, which goes through
 * processNotification again, so one run can chain several actions. Each branch reports through
 * finishScenarioExecution, which clears currentNotification before calling the listener.
 * connectBle and disconnectBle start and stop the dispatcher, and release frees the audio
 * executor.
 */
package scenario5

import activity.ScenarioNotification
import app.ble3.BleController
import app.log.Logger
import app.status.CompletionState
import interaction.PlaybackAction
import interaction.SoundPlayer
import kotlinx.datetime.Clock
import scenario.action.Action
import scenario.action.ActionCallback
import scenario.action.AudioAction
import scenario.action.CommandAction
import scenario.action.MusicAction
import scenario.action.OutputContext

class ScenarioExecutor(
    private val interactionHandler: SoundPlayer,
    bleConnectionManager: BleController,
    private val scenarioContextRepository: DataSourceStore,
) {
    sealed class ScenarioResult {
        object Unavailable : ScenarioResult()
        object Canceled : ScenarioResult()
        object Completed : ScenarioResult()
        object Skipped : ScenarioResult()
        data class Error(val errorReason: String) : ScenarioResult()
        object Interrupted : ScenarioResult()
    }

    interface ResultListener {
        fun onResult(result: ScenarioResult)
    }

    /**
     * When null, results are still logged in finishScenarioExecution but reach no one.
     */
    private var resultListener: ResultListener? = null

    private val audioFocusController = AutoPlayActionExecutor(interactionHandler)
    private val bleController = BluetoothActionDispatcher(bleConnectionManager)
    private val commandSender = ScenarioActionHandler()
    /**
     * Set at the start of every processNotification call, including chained ones, and reset to
     * null when a result is reported.
     */
    private var currentNotification: Action? = null

    private fun releaseFocusIfHeld() {
        // Focus is abandoned only while something plays, so command and music actions interrupt
        // ongoing audio without touching idle playback.
        if (interactionHandler.isPlaying()) {
            interactionHandler.abandonFocus()
        }
    }

    private fun describeError(error: PlaybackAction.Finish): String =
        when (error) {
            PlaybackAction.Finish.Success -> "Play Media Error"
            PlaybackAction.Finish.Failure -> "TTS Error"
        }

    /**
     * The when is exhaustive over PlaybackAction. Timeout, Reset and Cancel all count as
     * Completed, Start as Unavailable, Stop as Canceled and Skip as Interrupted.
     */
    private fun handleInteractionResult(result: PlaybackAction) {
        val scenarioResult =
            when (result) {
                PlaybackAction.Start -> ScenarioResult.Unavailable
                PlaybackAction.Stop -> ScenarioResult.Canceled
                is PlaybackAction.Finish -> ScenarioResult.Error(describeError(result))
                PlaybackAction.Skip -> ScenarioResult.Interrupted
                PlaybackAction.Timeout -> ScenarioResult.Completed
                PlaybackAction.Reset -> ScenarioResult.Completed
                PlaybackAction.Cancel -> ScenarioResult.Completed
            }
        finishScenarioExecution(scenarioResult)
    }

    private fun finishScenarioExecution(result: ScenarioResult) {
        Logger.v("finishScenarioExecution: result=$result")

        // Clearing comes before the callback, so a listener that calls executeScenario from
        // onResult keeps the new action it just set.
        currentNotification = null
        resultListener?.onResult(result)
    }

    private fun updateScenarioContexts(list: List<OutputContext>) {
        val now = Clock.System.now()
        for (item in list) {
            // A context without effectiveTimeMs is saved with a 1 ms lock duration. All entries
            // share one timestamp taken before the loop.
            scenarioContextRepository.saveData(
                dataSource = item.dataSource,
                value = item.conditionValue,
                timeLockDuration = item.effectiveTimeMs ?: 1L,
                currentTime = now
            )
        }
    }

    private fun processNotification(notification: Action) {
        currentNotification = notification

        when (notification) {
            is AudioAction -> {
                // A SpeakOnlyAction with null callbacks and any other audio subtype both play with
                // an empty callback list.
                val callbacks =
                    when (notification) {
                        is AudioAction.SpeakOnlyAction -> notification.callbacks ?: emptyList()
                        is AudioAction.MediaPlaybackOverrideYesNoCancelAction -> notification.callbacks
                        is AudioAction.MusicInteractionAction -> {
                            // Contexts are saved before playback is attempted, so they persist
                            // even when the run ends as Unavailable.
                            updateScenarioContexts(notification.outputContexts)
                            notification.callbacks
                        }
                        else -> emptyList()
                    }
                startAudioPlayback(notification, callbacks)
            }

            is CommandAction -> sendPlaybackCommand(notification)

            is MusicAction -> handleTtsCommand(notification)
        }
    }

    private fun startAudioPlayback(
        audioAction: AudioAction,
        list: List<ActionCallback>,
    ) {
        // Playback continues if audio is already playing or the player is ready. Otherwise the run
        // ends as Unavailable and the audio executor is never called.
        if (!interactionHandler.isPlaying() && !interactionHandler.isReady()) {
            Logger.d("requestAudioFocus() is failed")
            finishScenarioExecution(ScenarioResult.Unavailable)
            return
        }

        audioFocusController.execute(
            action = audioAction,
            actionCallbackList = list,
        ) { interactionResult, action ->
            if (action != null) {
                when (interactionResult) {
                    // With a follow-up action, Timeout, Reset, Cancel or Skip chain into that
                    // action instead of finishing; Start, Stop or Finish end the run even when an
                    // action is supplied.
                    PlaybackAction.Timeout, PlaybackAction.Reset, PlaybackAction.Cancel, PlaybackAction.Skip -> processNotification(action)
                    else -> handleInteractionResult(interactionResult)
                }
            } else {
                handleInteractionResult(interactionResult)
            }
        }
    }

    private fun sendPlaybackCommand(notification: CommandAction) {
        // 割り込み: 進行中の音声再生を中断
        releaseFocusIfHeld()

        // A null completion state is reported as an Error, so the listener still gets a result.
        bleController.dispatch(notification) { result ->
            val scenarioResult =
                when (result) {
                    CompletionState.COMPLETED -> ScenarioResult.Completed
                    CompletionState.CANCELED_BY_USER -> ScenarioResult.Canceled
                    null -> ScenarioResult.Error("PlaybackCommandActionResult is null")
                }
            finishScenarioExecution(scenarioResult)
        }
    }

    private fun handleTtsCommand(notification: MusicAction) {
        // 割り込み: 進行中の音声再生を中断
        releaseFocusIfHeld()

        commandSender.handleAction(notification)
        // Completed is reported as soon as handleAction returns; no further outcome is awaited.
        finishScenarioExecution(ScenarioResult.Completed)
    }

    fun connectBle() {
        bleController.start()
    }

    fun executeScenario(notification: ScenarioNotification) {
        Logger.v("executeScenario notification=$notification")

        // Only the action is executed; the notification's other fields appear only in the log
        // line.
        processNotification(notification.action)
    }

    fun setResultListener(listener: ResultListener?) {
        resultListener = listener
    }

    fun disconnectBle() {
        bleController.stop()
    }

    fun release() {
        audioFocusController.release()
    }
}
