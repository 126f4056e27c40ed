package app.events

import app.detail.DetailPacket
import app.headset.protocol.HeadphoneStatusData

/**
 * Headphone status change: bytes 1-2 are the client id, the status bits follow from byte 3.
 */
class StatusEventData(rawData: ByteArray) : DetailPacket(rawData) {
    val data: ByteArray? = if (rawData.size >= 5) rawData.sliceArray(1..2) else null
    val status: HeadphoneStatusData? = if (rawData.size >= 5) buildDetail(rawData.sliceArray(3 until rawData.size)) else null

    override fun getId(): ByteArray? = data

    override fun getDetail(): HeadphoneStatusData? = status

    fun parse(): Boolean = data != null
}
