/*
 * Persists one VersionInfo as a JSON string under a single storage key. Each save overwrites the
 * previous value. Both save and load write the JSON to the debug log. load gives null when nothing
 * is stored; otherwise it decodes the string.
 */
package app.version2

import app.log.LogDestinationRegistry
import app.log.LogLevel
import app.log.LogRecord
import app.storage.StorageAccess
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class VersionInfoRepository : VersionInfoStore {

    override fun save(versionInfo: VersionInfo) {
        val versionInfoJsonString = Json.encodeToString(versionInfo)
        val message = "versionInfoJsonString: $versionInfoJsonString"
        val logRecord = LogRecord(
                level = LogLevel.Debug,
                message = message)
        LogDestinationRegistry.destinations.value?.writeRecord(logRecord)
        StorageAccess.putString(VERSION_INFO_KEY, versionInfoJsonString)
    }

    override fun load(): VersionInfo? {

        val storedJsonString = StorageAccess.getString(VERSION_INFO_KEY, null)

        // A missing key returns the null default, and an empty string is also treated as nothing
        // stored.
        if (storedJsonString.isNullOrEmpty()) {
            return null
        }

        val message = "versionInfoJsonString: $storedJsonString"
        val logRecord = LogRecord(
                level = LogLevel.Debug,
                message = message)
        LogDestinationRegistry.destinations.value?.writeRecord(logRecord)


        // kotlinx decoding throws on malformed JSON or a missing required field such as
        // currentVersion.
        return Json.decodeFromString<VersionInfo>(storedJsonString)
    }

    companion object {
        private const val VERSION_INFO_KEY = "autoplay.app.version.info"
    }

}
