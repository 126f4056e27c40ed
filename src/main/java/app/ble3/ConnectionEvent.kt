/*
 * Connection lifecycle events, each carrying a string value identical to its constant name.
 */
package app.ble3

enum class ConnectionEvent(val value: String) {
    ON_CONNECTING("ON_CONNECTING"),
    ON_CONNECTED("ON_CONNECTED"),
    ON_DISCONNECTED("ON_DISCONNECTED"),
    ON_CONNECTION_ERROR("ON_CONNECTION_ERROR"),
    ON_COMMUNICATION_ERROR("ON_COMMUNICATION_ERROR");
}
