/*
 * Lists the ways a BLE command exchange can fail, from a failure response or malformed notify to a
 * failed write, duplicate request or timeout; each code string matches its constant name.
 */
package app.ble.error

enum class CommandError(val code: String){
    /** コマンドで失敗レスポンスを受領した (レスポンスフラグが失敗) */
    RESPONSE_ERROR("RESPONSE_ERROR"),

    /** レスポンス電文として正しくない形式のnotifyを受信した */
    NOTIFY_DATA_INVALID("NOTIFY_DATA_INVALID"),

    /** 送信コマンドがwriteできなかった (successではない) */
    COMMAND_SEND_FAILED("COMMAND_SEND_FAILED"),

    /** 二重にリクエストされた */
    DOUBLE_REQUEST("DOUBLE_REQUEST"),

    /** レスポンスタイムアウト */
    RESPONSE_TIMEOUT("RESPONSE_TIMEOUT"),

    /** ANCSイベントのタイムアウト */
    ANCS_EVENT_TIMEOUT("ANCS_EVENT_TIMEOUT")

}
