/*
 * Decodes a frame with a two-byte id, a count byte and that many value bytes, then passes count
 * and values to the inherited buildResult and keeps its output for getResult. parse must run
 * before the getters return anything but their defaults. A frame with fewer bytes than its count
 * claims makes parse return false instead of throwing.
 */
package app.packet2

import app.alarm.CountedPacket
import app.headset.protocol.RingingAlarmData

class ByteListResponse(rawData: ByteArray) : CountedPacket(rawData) {

    companion object

    @get:JvmName("getIdField") @set:JvmName("setIdField") private var id: ByteArray? = null
    private var count: Int = 0
    private var values: ArrayList<Byte> = ArrayList()
    private var result: RingingAlarmData? = null

    override fun getId(): ByteArray? {
        return id
    }

    fun parse(): Boolean {
        // Four bytes cover only the id and the count; the value bytes are bounds-checked by the
        // catch below.
        if (rawData.size < 4) return false

        try {
            setId(rawData.sliceArray(1..2))
            setCount(rawData[3].toInt())

            // Byte 3 holds how many value bytes follow, starting at index 4.
            if (count != 0) {
                val total = count
                if (1 <= total) {
                    var i = 1
                    while (true) {
                        // Index i + 3 runs from 4 to 3 + count, so with count 3 the bytes at 4, 5
                        // and 6 are read and the frame needs at least 7 bytes.
                        values.add(rawData[i + 3])
                        if (i == total) break
                        i++
                    }
                }
            }

            setResult(buildResult(count, values))
            return true
        } catch (e: ArrayIndexOutOfBoundsException) {
            return false
        }
    }

    fun getResult(): RingingAlarmData? {
        return result
    }

    fun getCount(): Int {
        return count
    }

    fun getValues(): ArrayList<Byte> {
        return values
    }

    fun setResult(value: RingingAlarmData?) {
        this.result = value
    }

    fun setId(value: ByteArray?) {
        this.id = value
    }

    fun setCount(value: Int) {
        this.count = value
    }
}
