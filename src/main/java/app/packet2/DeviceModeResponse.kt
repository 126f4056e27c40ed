/*
 * Decodes a device-mode and battery reply of at least eight bytes into a BatteryStatusData, which
 * getStatus returns. readPayload returns the id taken from indices 1..2.
 */
package app.packet2

import headset.state.DeviceMode
import app.headset.protocol.BatteryStatusData
import app.payload.RawDataPacket

class DeviceModeResponse(rawData: ByteArray) : RawDataPacket(rawData) {

    companion object

    @set:JvmName("setIdField") private var id: ByteArray? = null
    private var status: BatteryStatusData? = null

    override fun readPayload(): ByteArray? = id

    fun parse(): Boolean {
        if (rawData.size < 8) return false

        setId(rawData.sliceArray(1..2))

        val status1 = rawData[3]
        // Only the byte value 1 selects EARBUDS_WITH_CASE; zero and every other value fall back to
        // HEADBAND.
        val status2 = if (status1 == 1.toByte()) DeviceMode.EARBUDS_WITH_CASE else DeviceMode.HEADBAND
        val battery1 = rawData[4]
        val battery2 = rawData[5]
        val battery3 = rawData[6]
        val battery4 = rawData[7]

        // The four battery bytes at indices 4 to 7 are widened with toInt, which keeps the sign,
        // so bytes above 127 arrive as negative numbers.
        setStatus(BatteryStatusData(status2, battery1.toInt(), battery2.toInt(), battery3.toInt(), battery4.toInt()))
        return true
    }

    fun getStatus(): BatteryStatusData? = status

    fun setStatus(value: BatteryStatusData?) {
        status = value
    }

    fun setId(value: ByteArray?) {
        id = value
    }
}
