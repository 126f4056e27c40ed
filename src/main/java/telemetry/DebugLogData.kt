/*
 * Pairs a node name and an integer length with the log text.
 */
package telemetry

data class DebugLogData(
    val node: String,
    val length: Int,
    val logdata: String
)
