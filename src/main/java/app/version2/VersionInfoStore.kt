/*
 * Contract for storing one VersionInfo; load returns null when none exists.
 */
package app.version2

interface VersionInfoStore {

    fun save(versionInfo: VersionInfo)

    fun load(): VersionInfo?

}
