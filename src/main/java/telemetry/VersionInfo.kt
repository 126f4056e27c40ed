/*
 * Wraps a nullable software version string; as a plain class, its equality is by identity.
 */
package telemetry

class VersionInfo(
    val softwareVersion: String?
)
