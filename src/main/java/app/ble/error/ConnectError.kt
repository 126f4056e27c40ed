/*
 * Lists the ways a BLE connection attempt can fail, each constant carrying a code string that is
 * the same text as its name.
 */
package app.ble.error

enum class ConnectError(val code: String){
    /** サービスディスカバリ発行に失敗した */
    DISCOVER_SERVICE_ERROR("DISCOVER_SERVICE_ERROR"),
    /** MTUリクエスト発行に失敗した */
    MTU_REQUEST_ERROR("MTU_REQUEST_ERROR"),
    /** 接続リクエストに失敗した */
    CONNECT_FAIL("CONNECT_FAIL"),
    /** 接続がタイムアウトした */
    CONNECT_TIMEOUT("CONNECT_TIMEOUT"),
    /** Sound ARがオフだった */
    SOUND_AR_OFF("SOUND_AR_OFF"),
    /** 原因不明エラー */
    UNKNOWN_ERROR("UNKNOWN_ERROR")
}
