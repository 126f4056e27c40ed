/*
 * Contract for a headphone link over BLE. It covers scanning with listener callbacks, connecting
 * by device string with an optional retry count, and sending messages and requests. It also
 * schedules a reconnect after a delay and reports the current connection state and the last
 * result.
 */
package app.ble3

import app.ble.command.AppLinkageCommand
import app.ble.command.HeadphoneMessage

/**
 * The listener setters and removers accept null, as does the retryCount passed to connect.
 */
interface BleController {
    fun connect(device: String, retryCount: Int?)
    fun disconnect()
    fun stopScan()
    fun startScan()
    fun setScanListener(listener: ScanListener?)
    fun setConnectionListener(listener: ConnectionListener?)
    fun removeConnectionListener(listener: ConnectionListener?)
    fun removeScanListener(listener: ScanListener?)
    fun sendCommand(command: HeadphoneMessage)
    fun sendRequest(request: AppLinkageCommand)

    fun scheduleReconnect(address: String, delayMillis: Long)
    fun getConnectionState(): ConnectionState
    fun getLastResult(): ResultCode
}
