package app.uuid

import java.util.UUID

/** Descriptor UUIDs that BleManager writes. */
enum class UuidConfig(private val value: UUID) {
    CLIENT_CONFIG(ble.gatt.UuidConfig.clientConfigDescriptorUuid);

    fun uuid(): UUID = value
}
