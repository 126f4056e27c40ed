/*
 * Declares a start/stop lifecycle for a Bluetooth action handler, plus a ScenarioData listener
 * setter.
 */
package scenario5

interface BluetoothActionHandler {
  fun start()
  fun stop()
  fun setListener(listener: ScenarioData)

}
