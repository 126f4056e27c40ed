/*
 * Failure reasons for connecting: service discovery, MTU negotiation, GATT connect failure or
 * timeout, among others.
 */
package headset.state

enum class ConnectError {
    DISCOVER_SERVICE_ERROR,        // Service Discoveryに失敗した。
    MTU_REQUEST_ERROR,             // MTUの折衝に失敗した。
    CONNECT_FAIL,                  // Gatt接続が失敗した。
    CONNECT_TIMEOUT,               // Gatt接続がタイムアウトした。
    SOUNDAROFF
}
