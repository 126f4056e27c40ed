package app.events

import app.headset.protocol.BatteryStatusData
import headset.state.DeviceMode
import app.sensor.RawMessage as BaseRawMessage

/**
 * Battery status, laid out as the device mode reply: bytes 1-2 the client id, byte 3 the mode
 * (1 earbuds with case, else headband), bytes 4-7 headband, left, right and case levels.
 */
class AlarmInfoData(rawData: ByteArray) : BaseRawMessage(rawData) {
    val clientId: ByteArray? = if (rawData.size >= 8) rawData.sliceArray(1..2) else null
    val batteryStatus: BatteryStatusData? = if (rawData.size >= 8) {
        BatteryStatusData(
            if (rawData[3] == 1.toByte()) DeviceMode.EARBUDS_WITH_CASE else DeviceMode.HEADBAND,
            rawData[4].toInt(), rawData[5].toInt(), rawData[6].toInt(), rawData[7].toInt()
        )
    } else null

    fun parse(): Boolean = clientId != null
}
