/*
 * Decides whether a connection state change is allowed, returning the target state or null to
 * reject it. The rules depend on the requested state, and only a request for CONNECTED consults
 * the platform name.
 */
package app.ble3

import app.info.DeviceInfo

object StateTransition {
    /** Returns the state to switch to, or null when the transition is not allowed. */
    fun resolveState(
        previousState: ConnectionState,
        newState: ConnectionState
    ): ConnectionState? {
        // Example: CONNECTING to CONNECTED returns CONNECTED, while SCANNING to CONNECTING returns
        // null because connecting must start from DISCONNECTED or DISCONNECTING.
        return when (newState) {
            ConnectionState.SCANNING -> {
                // Repeating SCANNING is rejected, so a second scan request while already scanning
                // yields null.
                if (previousState != ConnectionState.SCANNING) {
                    ConnectionState.SCANNING
                } else {
                    null
                }
            }
            ConnectionState.CONNECTING -> {
                when (previousState) {
                    ConnectionState.DISCONNECTED, ConnectionState.DISCONNECTING -> ConnectionState.CONNECTING
                    else -> null
                }
            }
            ConnectionState.CONNECTED -> {
                when (previousState) {
                    ConnectionState.CONNECTING,
                    ConnectionState.CONNECTED,
                    ConnectionState.RECONNECTING,
                    ConnectionState.DISCONNECTED -> ConnectionState.CONNECTED
                    else -> {
                        // SCANNING may jump straight to CONNECTED only when the platform name
                        // contains iOS. DISCONNECTING to CONNECTED is always rejected.
                        if (DeviceInfo().getPlatformName().contains("iOS") && previousState == ConnectionState.SCANNING) ConnectionState.CONNECTED else null
                    }
                }
            }
            ConnectionState.DISCONNECTING -> {
                when (previousState) {
                    ConnectionState.CONNECTING, ConnectionState.CONNECTED, ConnectionState.RECONNECTING -> ConnectionState.DISCONNECTING
                    else -> null
                }
            }
            // DISCONNECTED and RECONNECTING are accepted from any previous state, including
            // themselves.
            ConnectionState.DISCONNECTED -> ConnectionState.DISCONNECTED
            ConnectionState.RECONNECTING -> ConnectionState.RECONNECTING
            else -> null
        }
    }
}
