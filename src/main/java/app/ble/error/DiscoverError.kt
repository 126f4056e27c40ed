package app.ble.error

/**
 * BLEデバイス検知失敗時のエラー定義
 */
enum class DiscoverError(val code: String){
    /** デバイス検出がタイムアウトした */
    DISCOVER_TIMEOUT("DISCOVER_TIMEOUT"),
    /** デバイス検出に失敗した */
    DISCOVER_ERROR("DISCOVER_ERROR"),
    /** BLEが端末側で未ONになっている */
    BLUETOOTH_NOT_ENABLED("BLUETOOTH_NOT_ENABLED"),
    /** Bluetoothデバイスが接続されていない */
    NO_BLUETOOTH_DEVICE_CONNECTED("NO_BLUETOOTH_DEVICE_CONNECTED"),
    /** 未対応のファームウェアバージョン */
    UNSUPPORTED_FIRMWARE_VERSION("UNSUPPORTED_FIRMWARE_VERSION"),
    /** ブルートゥースアドレスが無効だ */
    INVALID_BLUETOOTH_ADDRESS("INVALID_BLUETOOTH_ADDRESS"),
    /** 対応デバイスが見つからなかった */
    NO_SUPPORTED_DEVICE_FOUND("NO_SUPPORTED_DEVICE_FOUND"),
    /** 原因不明エラー */
    UNKNOWN_ERROR("UNKNOWN_ERROR"),
}
