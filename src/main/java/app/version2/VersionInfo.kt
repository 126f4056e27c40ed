/*
 * Stored as JSON, and previousVersion falls back to 0 when missing.
 */
package app.version2

import kotlinx.serialization.Serializable

@Serializable
data class VersionInfo(
        val previousVersion: Int = 0,
        val currentVersion: Int,
        val currentVersionFirstLaunchDate: Long)
