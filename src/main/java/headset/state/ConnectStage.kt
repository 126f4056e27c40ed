package headset.state

/**
 * 接続状態
 */
enum class ConnectStage {
    CLIENT,        // Clientとの接続中
    GATT,          // Gattとの接続中
}
