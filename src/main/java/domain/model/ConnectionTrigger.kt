/*
 * Names what triggered a connection: an app request or the headset system.
 */
package domain.model

enum class ConnectionTrigger {
    BY_APP_REQUEST,
    BY_HEADSET_SYSTEM
}
