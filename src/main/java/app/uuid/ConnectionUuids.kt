package app.uuid

import ble.gatt.DeviceInfoUuids
import java.util.UUID

/** The Device Information software revision, read for the firmware version. */
object ConnectionUuids {
    fun uuid(): UUID = DeviceInfoUuids.softwareRevisionUuid
}
