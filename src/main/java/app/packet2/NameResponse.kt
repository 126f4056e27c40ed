/*
 * Parses a frame of at least nine bytes. It stores the id from indices 1..2 and passes every byte
 * from index 3 onward to the inherited formatAddressBytes, whose string computeAddress returns.
 */
package app.packet2

import app.bluetooth.DeviceAddress

class NameResponse(rawData: ByteArray) : DeviceAddress(rawData) {

    companion object

    @set:JvmName("setIdField") private var id: ByteArray? = null
    private var name: String? = null

    override fun computeAddressBytes(): ByteArray? = this.id

    override fun computeAddress(): String? = this.name

    fun parse(): Boolean {
        // Nine bytes leave at least six bytes after the id for formatting.
        if (rawData.size < 9) return false

        setId(rawData.sliceArray(1..2))

        val nameBytes = rawData.sliceArray(3..rawData.size - 1)
        setName(formatAddressBytes(nameBytes))
        return true
    }

    fun setName(value: String?) {
        name = value
    }

    fun setId(value: ByteArray?) {
        this.id = value
    }
}
