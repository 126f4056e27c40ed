/*
 * Sends playback requests over the BLE controller and, for started playback, waits for the
 * matching finish event to report the outcome. executeAction first drops any pending start, then
 * dispatches by action kind. A oneshot is sent and reported complete at once. A start request
 * records a pending entry and reports a null state immediately. The connection listener, installed
 * by register, handles PlaybackFinish events from the recorded target app: it clears the pending
 * entry and invokes the stored callback. Only one start can be pending at a time, since each new
 * action replaces it.
 */
package scenario5

import app.ble.command.AppLinkageCommand
import app.ble.command.PlaybackCommand
import app.ble.command.PlaybackEvent
import app.ble3.BleController
import app.ble3.ByteConstants
import app.ble3.ConnectionListener
import app.bytes2.parseHex
import app.bytes2.toHexString
import app.log.Logger
import app.log.TagLogger
import app.status.CompletionState
import scenario.action.Action
import scenario.action.CommandAction.PlaybackCommandAction
import scenario.action.PlaybackCommandActionKind

class PlaybackController(
    private val bleConnectionManager: BleController,
) {
    companion object {
        private val ownAppIds: List<Byte> = ByteConstants.ownAppId().toList()
    }

    /**
     * A finish event is ignored when nothing is pending or when its source app differs from the
     * pending target.
     */
    private val commandListener = object : ConnectionListener {

        override fun onCommandResult(command: AppLinkageCommand) {
            super.onCommandResult(command)
            if (command is PlaybackEvent.PlaybackFinish) {
                Logger.v("PlaybackClientCommand.PlaybackFinish command=$command")
                val pendingStartData = pendingStart ?: return
                if (pendingStartData.targetAppId != command.sourceAppId) {
                    return
                }
                // Cleared before the callback runs, so a repeated finish event for the same app
                // finds nothing pending and returns early.
                pendingStart = null
                pendingStartData.callback(
                    command.playResult,
                    when (command.playResult) {
                        // A completed playback hands the stored follow-up action to the callback;
                        // a user cancellation hands none.
                        CompletionState.COMPLETED -> pendingStartData.actionOnComplete
                        CompletionState.CANCELED_BY_USER -> null
                    },
                )

            } else if (command is PlaybackCommand.PlaybackOneshot) {
                TagLogger.logEvent(
                    tag = "PlaybackCommand",
                    title = "onCommandReceived",
                )
            }
        }
    }

    private data class PlaybackStartData(
        val targetAppId: List<Byte>,
        val actionOnComplete: Action?,
        val callback: (CompletionState?, Action?) -> Unit,
    )

    private var pendingStart: PlaybackStartData? = null

    fun register() {
        bleConnectionManager.setConnectionListener(commandListener)
    }

    fun unregister() {
        bleConnectionManager.removeConnectionListener(commandListener)
    }

    fun executeAction(
        action: PlaybackCommandAction,
        playbackCommandDispatcherCallback: (CompletionState?, Action?) -> Unit,
    ) {
        // A start still awaiting its finish event is discarded here, so its callback is never
        // called with a final state.
        pendingStart = null
        when (action.kind) {
            PlaybackCommandActionKind.PLAYBACK_ONESHOT -> {
                startOneshotPlayback(action, playbackCommandDispatcherCallback)
            }

            PlaybackCommandActionKind.PLAYBACK_START -> {
                startPlayback(action, playbackCommandDispatcherCallback)
            }

            else -> {}
        }
    }

    private fun startOneshotPlayback(
        action: PlaybackCommandAction,
        callback: (CompletionState?, Action?) -> Unit,
    ) {
        // The hex text after the first "0x" is parsed; without that prefix, substringAfter returns
        // the whole string, so "0x0A1B" and "0A1B" give the same bytes.
        val targetAppId = action.targetAppId.substringAfter("0x").parseHex().toList()
        val targetQuickAccessId = 
            action.targetQuickAccessServiceId.substringAfter("0x").parseHex().toHexString()
        
        // Absent action data becomes an empty payload rather than an error.
        val actionData = action.actionData?.substringAfter("0x")?.parseHex()?.toList() ?: emptyList()

        TagLogger.logEvent(
            tag = "PlaybackCommand",
            title = "startPlaybackOneshotAction",
            remarks = "targetQuickAccessId = $targetQuickAccessId",
        )
        bleConnectionManager.sendRequest(
            PlaybackCommand.PlaybackOneshot(
                ownAppIds,
                targetAppId,
                actionData
            )
        )
        // Completion is reported right after sending, without waiting for any event from the
        // target.
        callback(CompletionState.COMPLETED, null)
    }

    private fun startPlayback(
        action: PlaybackCommandAction,
        callback: (CompletionState?, Action?) -> Unit,
    ) {
        val targetAppId = action.targetAppId.substringAfter("0x").parseHex().toList()
        val actionData = action.actionData?.substringAfter("0x")?.parseHex()?.toList() ?: emptyList()

        bleConnectionManager.sendRequest(
            PlaybackCommand.PlaybackStart(
                ownAppIds,
                targetAppId,
                actionData
            )
        )
        // Stored after sending so the listener can match the later finish event by target app id.
        pendingStart = PlaybackStartData(targetAppId, null, callback)
        // A null state tells the caller that playback has started; the final state arrives later
        // through the same callback.
        callback(null, null)
    }

}
