/*
 * Decodes a frame with a two-byte id, a type byte at index 3, a count byte at index 4 and that
 * many value bytes from index 5. It passes type, count and values to the inherited buildResult and
 * keeps the output for getResult. Any read past the end of the frame makes parse return false
 * instead of throwing.
 */
package app.packet2

import app.alarm.CountedPacket
import app.headset.protocol.ClearRingingAlarmData

class ListResponse(rawData: ByteArray) : CountedPacket(rawData) {

    companion object

    @get:JvmName("getIdField") @set:JvmName("setIdField") private var id: ByteArray? = null
    private var count: Int = 0
    private var type: Int = 0
    private var values: ArrayList<Byte> = ArrayList()
    private var result: ClearRingingAlarmData? = null

    override fun getId(): ByteArray? {
        return id
    }

    fun parse(): Boolean {
        // A four-byte frame passes this check but has no count byte, so reading index 4 throws and
        // the catch returns false.
        if (rawData.size < 4) return false

        try {
            setId(rawData.sliceArray(1..2))
            setType(rawData[3].toInt())
            setCount(rawData[4].toInt())
            // Byte 4 holds how many value bytes follow, starting at index 5.
            val total = count
            if (1 <= total) {
                var i = 1
                while (true) {
                    // Index i + 4 runs from 5 to 4 + count, so with count 2 the bytes at 5 and 6
                    // are read and the frame must be at least seven bytes.
                    values.add(rawData[i + 4])
                    if (i == total) break
                    i++
                }
            }
            setResult(buildResult(type, count, values))
            return true
        } catch (e: ArrayIndexOutOfBoundsException) {
            return false
        }
    }

    fun getResult(): ClearRingingAlarmData? {
        return result
    }

    fun getCount(): Int {
        return count
    }

    fun getType(): Int {
        return type
    }

    fun getValues(): ArrayList<Byte> {
        return values
    }

    fun setResult(value: ClearRingingAlarmData?) {
        result = value
    }

    fun setId(value: ByteArray?) {
        id = value
    }

    fun setCount(value: Int) {
        count = value
    }

    fun setType(value: Int) {
        type = value
    }
}
