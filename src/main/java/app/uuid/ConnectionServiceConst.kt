package app.uuid

import bluetooth.uuid.BleServiceUuids
import java.util.UUID

/**
 * The headphones' app-link service and the two characteristics that BleManager reads outside a
 * command exchange: the primary one takes commands, the secondary one holds the scan-status bytes.
 */
object ConnectionServiceConst {
    val ServiceUUID: UUID = BleServiceUuids.serviceUuid
    val primaryCharacteristic: UUID = UUID.fromString("F76ACB01-7CAB-495F-BB1A-E664598FD77F")
    val secondaryCharacteristic: UUID = UUID.fromString("F76ACB04-7CAB-495F-BB1A-E664598FD77F")
}
