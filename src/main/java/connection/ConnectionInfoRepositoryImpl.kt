/*
 * Stores each ConnectionInfo field as its own string entry in StorageAccess, and stores the
 * capability as one JSON string. load reads the five entries back and gives null for any that are
 * absent. clear saves an empty ConnectionInfo, which removes all five entries, and then removes
 * the capability entry.
 */
package connection

import app.storage.StorageAccess
import eltetor.ElteTorData
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * [ConnectionInfoRepository] over [StorageAccess]; the capabilities are kept as JSON.
 */
class ConnectionInfoRepositoryImpl : ConnectionInfoRepository {
    private companion object {
        const val KEY_A2DP_ADDRESS = "connection.a2dpAddress"
        const val KEY_BLE_ADDRESS = "connection.bleAddress"
        const val KEY_DEVICE_NAME = "connection.deviceName"
        const val KEY_DEVICE_ID = "connection.deviceId"
        const val KEY_MODEL_NAME = "connection.modelName"
        const val KEY_CAPABILITY = "connection.capability"
        /**
         * ignoreUnknownKeys lets stored JSON still decode when it holds fields that ElteTorData
         * lacks.
         */
        val json = Json { ignoreUnknownKeys = true }
    }

    override fun load(): ConnectionInfo =
        ConnectionInfo(
            a2dpAddress = StorageAccess.getString(KEY_A2DP_ADDRESS, null),
            bleAddress = StorageAccess.getString(KEY_BLE_ADDRESS, null),
            deviceName = StorageAccess.getString(KEY_DEVICE_NAME, null),
            deviceId = StorageAccess.getString(KEY_DEVICE_ID, null),
            modelName = StorageAccess.getString(KEY_MODEL_NAME, null),
        )

    override fun save(info: ConnectionInfo) {
        put(KEY_A2DP_ADDRESS, info.a2dpAddress)
        put(KEY_BLE_ADDRESS, info.bleAddress)
        put(KEY_DEVICE_NAME, info.deviceName)
        put(KEY_DEVICE_ID, info.deviceId)
        put(KEY_MODEL_NAME, info.modelName)
    }

    override fun clear() {
        save(ConnectionInfo())
        StorageAccess.remove(KEY_CAPABILITY)
    }

    /**
     * Null when nothing is stored. A string that is not valid ElteTorData JSON makes
     * decodeFromString throw.
     */
    override fun getCapability(): ElteTorData? =
        StorageAccess.getString(KEY_CAPABILITY, null)?.let { json.decodeFromString<ElteTorData>(it) }

    override fun saveCapability(capability: ElteTorData) =
        StorageAccess.putString(KEY_CAPABILITY, json.encodeToString(capability))

    /**
     * A null field removes its key instead of storing a value, so load reads it back as null.
     */
    private fun put(key: String, value: String?) {
        if (value == null) StorageAccess.remove(key) else StorageAccess.putString(key, value)
    }
}
