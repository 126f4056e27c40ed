/*
 * Supplies the fixed GATT service UUID and its read, write and notify characteristic UUIDs to
 * UuidConfig, in that constructor order.
 */
package app.ble.gatt

import java.util.UUID
import ble.gatt.UuidConfig

internal class GattUuids : UuidConfig(
    serviceUuid,
    readCharacteristicUuid,
    writeCharacteristicUuid,
    notifyCharacteristicUuid,
) {
    /**
     * These are parsed once, when the class is loaded, and fromString throws
     * IllegalArgumentException on malformed text.
     */
    companion object {
        private val serviceUuid = UUID.fromString("45C93E07-D90D-4B93-A9DB-91E5DD734E35")
        private val readCharacteristicUuid = UUID.fromString("45C93C15-D90D-4B93-A9DB-91E5DD734E35")
        private val writeCharacteristicUuid = UUID.fromString("45C93C16-D90D-4B93-A9DB-91E5DD734E35")
        private val notifyCharacteristicUuid = UUID.fromString("45C93C17-D90D-4B93-A9DB-91E5DD734E35")
    }
}
