/*
 * Turns a custom playback action's hex strings into bytes and sends them as one DualPayload
 * command over the BleController. It then calls the caller's callback at once, without waiting for
 * a reply. While started, one nested listener instance on the controller logs each
 * CustomPlaybackResponse it receives, and start and stop attach and detach that same instance.
 */
package scenario5

import app.ble.command.HeadphoneMessage
import app.ble3.BleController
import app.ble3.ConnectionListener
import app.bytes2.parseHex
import app.bytes2.toHexString
import app.log.Logger
import app.log.TagLogger
import scenario.action.CommandAction

class CustomPlaybackDispatcher(private val bleConnectionManager: BleController) {
  private val commandListener =
    CustomPlaybackCommandListener()

  fun start() {
    bleConnectionManager.setConnectionListener(commandListener)
  }

  fun stop() {
    bleConnectionManager.removeConnectionListener(commandListener)
  }

  private fun sendCustomPlaybackCommand(
    targetQuickAccessId: ByteArray,
    triggerData: ByteArray
  ) {
    Logger.d("dispatchCustomPlaybackCommand")
    TagLogger.logEvent(
      tag = "CustomPlaybackCommand",
      title = "dispatchCustomPlaybackCommand",
      remarks = "targetQuickAccessId = ${targetQuickAccessId.toHexString()}"
    )
    bleConnectionManager.sendCommand(
      HeadphoneMessage.DualPayload(
        targetQuickAccessId,
        triggerData
      )
    )

  }

  private fun handleCustomPlaybackAction(
    action: CommandAction.CustomPlaybackCommandAction,
    callback: () -> Unit
  ) {
    val targetQuickAccessId =
      action.targetQuickAccessServiceId

    val triggerData = action.triggerData

    // Everything up to and including the first "0x" is dropped, so "0x1A" and "1A" parse alike; a
    // string without "0x" is kept whole.
    val targetQuickAccessIdNumericPart = targetQuickAccessId.substringAfter("0x")
    val triggerDataNumericPart = triggerData?.substringAfter("0x")
    val targetQuickAccessIdBytes = targetQuickAccessIdNumericPart.parseHex()
    // A null triggerData sends an empty second payload instead of failing.
    val triggerDataBytes = triggerDataNumericPart?.parseHex() ?: ByteArray(0)

    sendCustomPlaybackCommand(
      targetQuickAccessIdBytes,
      triggerDataBytes
    )

    // Runs right after sendCommand returns, so it marks the send, not a device response.
    callback.invoke()
  }

  fun dispatch(
    action: CommandAction.CustomPlaybackCommandAction,
    customPlaybackCommandDispatcherCallback: () -> Unit
  ) {
    handleCustomPlaybackAction(
      action,
      customPlaybackCommandDispatcherCallback
    )
  }

  class CustomPlaybackCommandListener : ConnectionListener {
    override fun onCommand(command: HeadphoneMessage) {
      super.onCommand(command)
      if (command is HeadphoneMessage.CustomPlaybackResponse) {
        Logger.d("CustomPlaybackResponse: resultCode=${command.resultCode}")
        TagLogger.logEvent(tag = "CustomPlaybackCommand", title = "onCommandReceived")
      }
    }
  }
}
