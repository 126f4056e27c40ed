package device.extra

import app.connectivity.ConnectableStatus

/**
 * What a headset advertises about itself: the short SHA-1 of its A2DP address (hex) and whether
 * each of its two services takes a connection now. Equal data compares equal, so a repeated
 * advertisement is recognised.
 */
data class DeviceExtraData(
    private val uniqueId: String,
    val autoplayServiceConnectable: ConnectableStatus,
    val sensorServiceConnectable: ConnectableStatus,
) {
    fun getUniqueId(): String = uniqueId
}
