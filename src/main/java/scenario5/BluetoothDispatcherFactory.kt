/*
 * Builds the two dispatchers that BluetoothActionDispatcher uses, each wrapping the given
 * BleController. Every call returns a new instance, and nothing is cached.
 */
package scenario5

import app.ble3.BleController

object BluetoothDispatcherFactory {

  fun createCustomPlaybackDispatcher(
    bleConnectionManager: BleController
  ): CustomPlaybackDispatcher {
    return CustomPlaybackDispatcher(
      bleConnectionManager
    )
  }

  fun createConnectionDispatcher(
    bleConnectionManager: BleController
  ): PlaybackController {
    return PlaybackController(
      bleConnectionManager
    )
  }
}
