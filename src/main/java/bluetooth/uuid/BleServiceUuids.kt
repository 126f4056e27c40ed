/*
 * Supplies one fixed service UUID and three characteristic UUIDs to the UuidConfig base
 * constructor; all four are parsed once from literal strings in the companion object.
 */
package bluetooth.uuid

import java.util.UUID
import ble.gatt.UuidConfig

class BleServiceUuids : UuidConfig(serviceUuid, rxUuid, txUuid, controlUuid) {
    /**
     * The superclass constructor call reads these values, so they are initialized before any
     * instance exists; only serviceUuid is visible outside the class.
     */
    companion object {
        // Custom UUIDs for BLE service and characteristics for this app
        val serviceUuid: UUID = UUID.fromString("F76ACB00-7CAB-495F-BB1A-E664598FD77F")
        private val rxUuid: UUID = UUID.fromString("F76ACB01-7CAB-495F-BB1A-E664598FD77F")
        private val txUuid: UUID = UUID.fromString("F76ACB02-7CAB-495F-BB1A-E664598FD77F")
        private val controlUuid: UUID = UUID.fromString("F76ACB03-7CAB-495F-BB1A-E664598FD77F")
    }
}
