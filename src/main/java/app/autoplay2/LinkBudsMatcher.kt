package app.autoplay2

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import app.log.Logger
import app.system.PermissionChecker
import bluetooth.uuid.BleServiceUuids
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

object LinkBudsMatcher {
    /**
     * Service UUID that a LinkBuds device must not report.
     */
    private val defaultUuid: UUID = BleServiceUuids.serviceUuid

    /**
     * The UUID used to identify LinkBuds.
     */
    private val linkBudsUuid: UUID = UUID.fromString("956C7B26-D49A-4BA8-B03F-B17D393CB6E2")

    /**
     * Swaps uuid bytes and returns a new object.
     */
    private fun swapUuidBytes(toSwap: UUID): UUID {
        // Reverses all 16 bytes. For example, 00112233-4455-6677-8899-AABBCCDDEEFF becomes
        // FFEEDDCC-BBAA-9988-7766-554433221100.
        val buffer = ByteBuffer.allocate(16)
        buffer.putLong(toSwap.leastSignificantBits).putLong(toSwap.mostSignificantBits)
        buffer.rewind()
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        return UUID(buffer.getLong(), buffer.getLong())
    }

    /**
     * Verifies that the bluetooth device is a LinkBuds.
     *
     * Checks that the device name is "LinkBuds" and that the device reports the LinkBuds
     * service UUID but not the default UUID.
     */
    @SuppressLint("MissingPermission")
    private fun isLinkBuds(context: Context, device: BluetoothDevice) : Boolean {
        // The name check runs first and short-circuits the UUID lookups. Without the CONNECT
        // permission, hasLinkBudsUuid is false, so the result is false.
        return device.name == "LinkBuds" &&
                hasLinkBudsUuid(context, device) && !hasDefaultUuid(context, device)
    }

    @SuppressLint("MissingPermission")
    private fun hasUuid(context: Context, device: BluetoothDevice, uuid: UUID) : Boolean {
        // Without the permission, every UUID check returns false.
        if (!PermissionChecker.hasBluetoothConnectPermission(context)) {
            Logger.debug("No CONNECT permission given. Skipping.")
            return false
        }

        // Null uuids count as no match. Each reported UUID is compared both as given and
        // byte-reversed.
        return device.uuids?.any {
            it.uuid == uuid || swapUuidBytes(it.uuid) == uuid
        } ?: false
    }

    fun hasDefaultUuid(context: Context, device: BluetoothDevice): Boolean {
        return hasUuid(context, device, defaultUuid)
    }

    fun hasLinkBudsUuid(context: Context, device: BluetoothDevice): Boolean {
        return hasUuid(context, device, linkBudsUuid)
    }

    fun isLinkBudsDevice(context: Context, device: BluetoothDevice): Boolean {
        return isLinkBuds(context, device)
    }
}
