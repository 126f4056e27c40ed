/*
 * Parses a frame with a code byte at index 3. parse stores the id from indices 1..2 for
 * computeAddressBytes and the code for getCode. It then formats the bytes from index 4 onward
 * through the inherited formatAddressBytes, whose string computeAddress returns.
 */
package app.packet2

import app.bluetooth.DeviceAddress

class NamedResponse(rawData: ByteArray) : DeviceAddress(rawData) {

    companion object

    @set:JvmName("setIdField") private var id: ByteArray? = null
    private var code: Int = 0
    private var name: String? = null

    override fun computeAddress(): String? {
        return name
    }

    override fun computeAddressBytes(): ByteArray? {
        return id
    }

    fun parse(): Boolean {
        // Ten bytes leave at least six bytes after the code for formatting.
        if (rawData.size < 10) return false

        setId(rawData.sliceArray(1..2))
        setCode(rawData[3].toInt())

        val nameBytes = rawData.sliceArray(4..rawData.size - 1)
        setName(formatAddressBytes(nameBytes))
        return true
    }

    fun getCode(): Int {
        return code
    }

    fun setName(value: String?) {
        name = value
    }

    fun setId(value: ByteArray?) {
        this.id = value
    }

    fun setCode(value: Int) {
        this.code = value
    }
}
