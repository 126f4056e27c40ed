/*
 * Pairs the protocol version string and MTU size with the Capabilities flags.
 */
package app.headset.protocol

data class CapabilitiesData(
    val protocolVersion: String,
    val mtuSize: Int,
    val capabilities: Capabilities
)
