/*
 * Groups the service UUID and the command, response and event characteristic UUIDs for a GATT
 * link, each defaulting to the all-zero UUID unless a caller or subclass supplies one.
 */
package ble.gatt

import java.util.UUID

open class UuidConfig(
    val serverUuid: UUID = UUID.fromString("00000000-0000-0000-0000-000000000000"),
    val commandCharactersUuid: UUID = UUID.fromString("00000000-0000-0000-0000-000000000000"),
    val responseCharactersUuid: UUID = UUID.fromString("00000000-0000-0000-0000-000000000000"),
    val eventCharactersUuid: UUID = UUID.fromString("00000000-0000-0000-0000-000000000000")
) {
    companion object {
        /**
         * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written
         * to turn notifications or indications on.
         */
        val clientConfigDescriptorUuid: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

}
