package app.alarm

import app.headset.protocol.ClearRingingAlarmData
import app.headset.protocol.RingingAlarmData
import app.sensor.RawMessage as BaseRawMessage

/**
 * A reply that carries a count byte followed by that many tag bytes.
 */
abstract class CountedPacket(rawData: ByteArray) : BaseRawMessage(rawData) {
    abstract fun getId(): ByteArray?

    protected fun buildResult(count: Int, values: ArrayList<Byte>): RingingAlarmData =
        RingingAlarmData(count, values)

    protected fun buildResult(result: Int, count: Int, values: ArrayList<Byte>): ClearRingingAlarmData =
        ClearRingingAlarmData(result, count, values)
}
