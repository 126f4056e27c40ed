/*
 * Holds three fixed 128-bit UUIDs that share one base and differ only in the last digit of the
 * first group.
 */
package ble.gatt

import java.util.UUID

class BleUuids {
    companion object {
        val firstUuid: UUID = UUID.fromString("76c13020-fe8f-416a-b4c3-ee59d3ef95dc")
        val secondUuid: UUID = UUID.fromString("76c13021-fe8f-416a-b4c3-ee59d3ef95dc")
        val thirdUuid: UUID = UUID.fromString("76c13022-fe8f-416a-b4c3-ee59d3ef95dc")
    }


}
