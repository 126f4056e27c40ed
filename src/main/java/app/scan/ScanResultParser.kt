package app.scan

import android.bluetooth.le.ScanResult
import android.os.ParcelUuid
import app.connectivity.ConnectableStatus
import device.extra.DeviceExtraData

/**
 * Reads [DeviceExtraData] from the service data of the headset's advertisement (service 0xFD2A) or,
 * when no scan result is given, from the same bytes read from the scan-status characteristic:
 * two bytes of unique id, then the status of the autoplay service and of the sensor service
 * (ConnectableStatus ordinals).
 */
class ScanResultParser(private val result: ScanResult?, private val rawData: ByteArray?) {

    var deviceExtra: DeviceExtraData? = null
        private set

    private val data: ByteArray? by lazy {
        result?.scanRecord?.getServiceData(SERVICE_UUID) ?: rawData
    }

    fun isValid(): Boolean {
        val bytes = data ?: return false
        return bytes.size >= DATA_SIZE &&
            ConnectableStatus.entries.getOrNull(bytes[2].toInt()) != null &&
            ConnectableStatus.entries.getOrNull(bytes[3].toInt()) != null
    }

    fun parse() {
        deviceExtra = if (isValid()) {
            val bytes = data!!
            DeviceExtraData(
                "%02X%02X".format(bytes[0], bytes[1]),
                ConnectableStatus.entries[bytes[2].toInt()],
                ConnectableStatus.entries[bytes[3].toInt()],
            )
        } else {
            null
        }
    }

    fun parseDeviceData(): DeviceExtraData? {
        parse()
        return deviceExtra
    }

    fun extraData(): DeviceExtraData? = deviceExtra

    companion object {
        private val SERVICE_UUID: ParcelUuid = ParcelUuid.fromString("0000FD2A-0000-1000-8000-00805F9B34FB")
        private const val DATA_SIZE = 4
    }
}
