/*
 * Callback for outgoing Request2 commands; the default onCommand does nothing.
 */
package app.mediation

import app.ble.command.Request2

interface CommandListener {
  fun onCommand(command: Request2) {}

}
