package app.detail

import app.headset.protocol.HeadphoneStatusData
import headset.state.ActiveState
import headset.state.BusyStatus
import headset.state.WearStatus
import app.sensor.RawMessage as BaseRawMessage

/**
 * A reply that carries the headphone status under the client id.
 */
abstract class DetailPacket(rawData: ByteArray) : BaseRawMessage(rawData) {
    abstract fun getId(): ByteArray?

    abstract fun getDetail(): HeadphoneStatusData?

    /**
     * Each field of HeadphoneStatusData is one bit, in field order: bit 0 of the first byte is the
     * right wear state, bit 8 (bit 0 of the second byte) is the busy state. A bit past the given
     * bytes reads as clear.
     */
    protected fun buildDetail(detail: ByteArray): HeadphoneStatusData {
        fun bit(i: Int) = ((detail.getOrNull(i / 8)?.toInt() ?: 0) and (1 shl (i % 8))) != 0
        fun active(i: Int) = if (bit(i)) ActiveState.ACTIVE else ActiveState.INACTIVE
        return HeadphoneStatusData(
            if (bit(0)) WearStatus.ON else WearStatus.OFF,
            if (bit(1)) WearStatus.ON else WearStatus.OFF,
            bit(2),
            active(3), active(4), active(5), active(6), active(7),
            if (bit(8)) BusyStatus.BUSY else BusyStatus.NOT_BUSY,
            active(9), active(10), active(11), active(12), active(13),
            active(14), active(15), active(16), active(17), active(18),
        )
    }
}
