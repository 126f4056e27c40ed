/*
 * Groups a version string, an integer MTU size and a capabilities string.
 */
package telemetry

data class CapabilitiesData(
    val version: String,
    val mtuSize: Int,
    val capabilities: String
)
