/*
 * Parses a capabilities reply. It stores the id from indices 1..2 for idBytes and hands three
 * slices to the inherited buildCapabilities, whose result the paramsData property returns.
 */
package app.packet2

import app.headset.protocol.CapabilitiesData
import app.params.ParamsPacket

class ParamsResponse(rawData: ByteArray) : ParamsPacket(rawData) {

    companion object

    @set:JvmName("setIdField") private var id: ByteArray? = null
    private var params: CapabilitiesData? = null

    override val paramsData: CapabilitiesData?
        get() = params

    override val idBytes: ByteArray?
        get() = id

    fun parse(): Boolean {
        if (rawData.size < 11) return false

        setId(rawData.sliceArray(1..2))

        // The slices cover indices 3..4, 5..6 and 7..10 (two, two and four bytes), which is why
        // eleven bytes are required; any bytes past index 10 are ignored.
        setParams(
            buildCapabilities(
                rawData.sliceArray(3..4),
                rawData.sliceArray(5..6),
                rawData.sliceArray(7..10)
            )
        )
        return true
    }

    fun setParams(value: CapabilitiesData?) {
        params = value
    }

    fun setId(value: ByteArray?) {
        id = value
    }
}
