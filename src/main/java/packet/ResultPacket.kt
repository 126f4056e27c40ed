/*
 * Holds version information decoded from the whole raw packet; setVersion can supply it directly,
 * and readVersion returns whichever was stored last.
 */
package packet

import app.version.VersionedRecord
import telemetry.VersionInfo

class ResultPacket(rawData: ByteArray) : VersionedRecord(rawData) {
    private var payload: VersionInfo? = null
    override fun readVersion(): VersionInfo? = payload

    fun setVersion(version: VersionInfo?) {
        payload = version
    }

    fun parse(): Boolean {
        if (rawData.isEmpty()) return false
        payload = parseVersion(rawData)
        return true
    }
}
