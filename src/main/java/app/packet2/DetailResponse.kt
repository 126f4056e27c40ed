/*
 * Parses a headphone status reply. After the two-byte id at indices 1..2, every remaining byte
 * from index 3 to the end goes to the inherited buildDetail, and its result is kept for getDetail.
 */
package app.packet2

import app.detail.DetailPacket
import app.headset.protocol.HeadphoneStatusData as HeadphoneStatus

class DetailResponse(rawData: ByteArray) : DetailPacket(rawData) {

    companion object

    @get:JvmName("getIdField") @set:JvmName("setIdField") private var id: ByteArray? = null
    private var detail: HeadphoneStatus? = null

    override fun getId(): ByteArray? {
        return id
    }

    override fun getDetail(): HeadphoneStatus? {
        return detail
    }

    fun parse(): Boolean {
        // Five bytes guarantee at least two detail bytes after the id; for a 7-byte frame, indices
        // 3 to 6 are passed on.
        if (rawData.size < 5) return false

        setId(rawData.sliceArray(1..2))

        val detailBytes = rawData.sliceArray(3..rawData.size - 1)
        setDetail(buildDetail(detailBytes))
        return true
    }

    fun setId(value: ByteArray?) {
        this.id = value
    }

    fun setDetail(value: HeadphoneStatus?) {
        detail = value
    }
}
