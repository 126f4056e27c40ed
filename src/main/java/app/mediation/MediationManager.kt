/*
 * Contract for the mediation engine: setup, feed PlaybackMessages, clean up, and manage command
 * listeners.
 */
package app.mediation

import app.ble.command.PlaybackMessage

interface MediationManager {
  fun setup()
  fun handleCommand(command: PlaybackMessage)
  fun cleanup()

  fun addObserver(observer: CommandListener)
  fun removeObserver(observer: CommandListener)

}
