/*
 * Sends scenario command actions over one BleController through two dispatchers. Playback command
 * actions go to PlaybackController, and its completion state is forwarded. Custom playback actions
 * go to CustomPlaybackDispatcher and are reported as COMPLETED once sent. start attaches the
 * custom command listener and registers the connection dispatcher, and stop undoes both in reverse
 * order.
 */
package scenario5

import app.ble3.BleController
import app.status.CompletionState
import scenario.action.CommandAction

class BluetoothActionDispatcher(bleConnectionManager: BleController) {
    private val connectionDispatcher: PlaybackController =
        BluetoothDispatcherFactory.createConnectionDispatcher(
            bleConnectionManager
        )

    private val commandDispatcher: CustomPlaybackDispatcher =
        BluetoothDispatcherFactory.createCustomPlaybackDispatcher(
            bleConnectionManager
        )

    fun start() {
        commandDispatcher.start()
        connectionDispatcher.register()
    }

    fun dispatch(
        bluetoothAction: CommandAction,
        bluetoothActionDispatcherCallback: (CompletionState?) -> Unit
    ) {
        // Other CommandAction subtypes are ignored, and the callback is not called for them. The
        // second value from executeAction is dropped.
        if (bluetoothAction is CommandAction.PlaybackCommandAction) {
            connectionDispatcher.executeAction(bluetoothAction) { completionState, _ ->
                bluetoothActionDispatcherCallback(completionState)
            }
        } else if (bluetoothAction is CommandAction.CustomPlaybackCommandAction) {
            commandDispatcher.dispatch(bluetoothAction) {
                bluetoothActionDispatcherCallback(CompletionState.COMPLETED)
            }
        }
    }

    fun stop() {
        connectionDispatcher.unregister()
        commandDispatcher.stop()
    }
}
