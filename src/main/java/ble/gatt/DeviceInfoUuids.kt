/*
 * Holds standard Bluetooth SIG UUIDs: the Device Information service, kept private, and its public
 * Software Revision String characteristic.
 */
package ble.gatt

import java.util.UUID

class DeviceInfoUuids {
    companion object {
        private val serviceUuid: UUID = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB")
        val softwareRevisionUuid: UUID =      UUID.fromString("00002A28-0000-1000-8000-00805F9B34FB")
    }
}
