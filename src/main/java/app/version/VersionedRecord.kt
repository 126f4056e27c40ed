/*
 * Base for raw messages that carry a version: subclasses supply readVersion, and parseVersion
 * turns UTF-8 bytes into VersionInfo.
 */
package app.version

import app.sensor.RawMessage
import telemetry.VersionInfo

abstract class VersionedRecord(rawData: ByteArray) : RawMessage(rawData) {

    abstract fun readVersion(): VersionInfo?

    protected fun parseVersion(version: ByteArray): VersionInfo = VersionInfo(String(version, Charsets.UTF_8))

    fun getVersion(): VersionInfo? = readVersion()
}
