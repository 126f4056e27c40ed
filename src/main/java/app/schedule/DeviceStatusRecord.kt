/*
 * Defines a record pairing an isConnected flag with a deviceName string limited by 1 and 128, plus
 * the inherited localTime, under kind code 24005.
 */
package app.schedule

import metadata.BooleanRestriction
import metadata.RecordKey
import metadata.StringRestriction

class DeviceStatusRecord : IndexRecord<DeviceStatusRecord>(
    BooleanRestriction(Index.IsConnected, true),
    StringRestriction(Index.DeviceName, true, null, 1, 128)
) {
    private enum class Index(override val keyName: String) : RecordKey {
        IsConnected("isConnected"), DeviceName("deviceName")
    }

    override fun getKind(): Int = 24005

    /**
     * Each setter returns DeviceStatusRecord, so connection state and name can be set in one
     * chain.
     */
    fun setIsConnected(isConnected: Boolean): DeviceStatusRecord = setBoolean(Index.IsConnected.keyName, isConnected)

    fun setDeviceName(deviceName: String): DeviceStatusRecord = setString(Index.DeviceName.keyName, deviceName)

}
