/*
 * Callbacks for command results, errors and incoming headphone messages. Every method has an empty
 * default body, so implementers override only what they need.
 */
package app.ble3

import app.ble.command.AppLinkageCommand
import app.ble.command.HeadphoneMessage
import app.ble.error.CommandError

interface ConnectionListener {
    fun onCommandResult(command: AppLinkageCommand) {}
    fun onError(error: CommandError) {}
    fun onCommand(command: HeadphoneMessage) {}
}
