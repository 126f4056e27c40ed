/*
 * Connection states whose string values match their names; StateTransition decides which moves
 * between them are allowed.
 */
package app.ble3

enum class ConnectionState(val value: String) {
    SCANNING("SCANNING"),
    CONNECTING("CONNECTING"),
    CONNECTED("CONNECTED"),
    DISCONNECTING("DISCONNECTING"),
    DISCONNECTED("DISCONNECTED"),
    RECONNECTING("RECONNECTING");
}
