package connection

import eltetor.ElteTorData

/**
 * The headset that the app last connected to and the capabilities that it reported.
 * Callers read the same values under several names.
 */
interface ConnectionInfoRepository {
    fun load(): ConnectionInfo
    fun save(info: ConnectionInfo)
    fun clear()
    fun getCapability(): ElteTorData?
    fun saveCapability(capability: ElteTorData)

    val connectionInfo: ConnectionInfo get() = load()
    val deviceInfo: ConnectionInfo get() = load()
    val deviceAddress: String? get() = load().bleAddress
    val connectedDeviceId: String? get() = load().deviceId
    val capabilities: ElteTorData? get() = getCapability()
    fun getCurrentDevice(): ConnectionInfo = load()
    fun getLastConnection(): ConnectionInfo = load()
    fun getCapabilityData(): ElteTorData? = getCapability()
}

data class ConnectionInfo(
    val a2dpAddress: String? = null,
    val bleAddress: String? = null,
    val deviceName: String? = null,
    val deviceId: String? = null,
    val modelName: String? = null,
) {
    val lastA2dpAddress: String? get() = a2dpAddress
    val lastBleAddress: String? get() = bleAddress
    val address: String? get() = bleAddress
    /** The registry's key for the model (DeviceRegistry.findDevice), which is the headset's name. */
    val deviceAddress: String? get() = deviceName
}
