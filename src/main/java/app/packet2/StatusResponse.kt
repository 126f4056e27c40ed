/*
 * Parses a power-off reply of at least seven bytes. The id from indices 1..2 is exposed by
 * readPayload. The status, mode and level bytes are stored in fields and also, as Ints, in the
 * PowerOffData returned by getSummary.
 */
package app.packet2

import app.headset.protocol.PowerOffData
import packet2.RawPacket

class StatusResponse(rawData: ByteArray) : RawPacket(rawData) {

    companion object

    @set:JvmName("setIdField") private var id: ByteArray? = null
    private var success: Boolean? = false
    private var mode: Byte? = null
    private var level: Byte? = null
    private var summary: PowerOffData = PowerOffData(0, 0, 0)

    override fun readPayload(): ByteArray? {
        return id
    }

    fun parse(): Boolean {
        if (rawData.size < 7) return false

        setId(rawData.sliceArray(1..2))

        val status = rawData[3]
        // Success means a zero status byte; the raw status still goes into the summary below.
        setSuccess(status == 0.toByte())

        val modeByte = rawData[4]
        setMode(modeByte)

        // The level comes from index 6; the byte at index 5 is not read.
        val levelByte = rawData[6]
        setLevel(levelByte)

        summary.result = status.toInt()
        // The mode byte becomes targetPowerState and the level byte becomes delay.
        summary.targetPowerState = modeByte.toInt()
        summary.delay = levelByte.toInt()
        return true
    }

    fun getSummary(): PowerOffData {
        return summary
    }

    fun setLevel(value: Byte?) {
        this.level = value
    }

    fun setId(value: ByteArray?) {
        this.id = value
    }

    fun setSuccess(value: Boolean?) {
        this.success = value
    }

    fun setMode(value: Byte?) {
        this.mode = value
    }
}
